/*
 * A vertical, horizontally centred LinearLayout with equal padding from a dimen, into which the
 * share_item_view layout is inflated. The constructor taking a ShareItem also fills the icon and
 * text and sets the click listener. setData stores the item as the view's tag, so a shared click
 * listener can read which item was tapped.
 */
package com.tencent.news.videopluginapplication.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.model.ShareItem;

/**
 * 封装一个分享View控件以作分享试用
 */

public class ShareItemView extends LinearLayout {

    private ImageView icon;
    private TextView tips;


    public ShareItemView(Context context, ShareItem shareItem, android.view.View.OnClickListener onClickListener) {
        super(context);
        init(context);

        setData(shareItem);

        setOnClickListener(onClickListener);
    }

    public ShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ShareItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is inflated straight into this view, so the tips and icon children can be looked
     * up from it right away.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL);

        setOrientation(VERTICAL);

        int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.share_item_view_padding);
        setPadding(dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset, dimensionPixelOffset);


        LayoutInflater.from(context).inflate(R.layout.share_item_view, this, true);
        tips = (TextView) findViewById(R.id.tips);
        icon = (ImageView) findViewById(R.id.icon);
    }


    /**
     * A null item is ignored and the earlier content and tag stay; the image is set as the icon's
     * background, not its source.
     */
    public void setData(ShareItem shareItem) {
        if (shareItem != null) {
            tips.setText(shareItem.tips);
            icon.setBackgroundResource(shareItem.imageRes);
            this.setTag(shareItem);
        }
    }


}
