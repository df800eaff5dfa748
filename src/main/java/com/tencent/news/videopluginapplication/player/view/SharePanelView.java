/*
 * Builds a fixed row of five share targets inside an inflated layout and routes every click
 * through hideAndNotify. That method always hides the panel before it calls the one OnShareClick
 * listener. The listener gets the chosen ShareItem, or null when the user tapped outside the
 * items. Showing the panel again is left to the host.
 */
package com.tencent.news.videopluginapplication.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.model.ShareItem;

/**
 * Share panel laid over the player. It lists one ShareItemView per share target; a click on an item
 * hides the panel and hands the item on, a click on the background hides it and hands on null.
 */
public class SharePanelView extends FrameLayout {

	public interface OnShareClick {
		void onClick(ShareItem item);
	}

	private OnShareClick mOnShareClick;

	public SharePanelView(Context context) {
		super(context);
		init(context);
	}

	public SharePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With attachToRoot true the layout's views become children of this panel, so the
		// findViewById on the next line searches the panel itself.
		LayoutInflater.from(context).inflate(R.layout.share_panel_layout, this, true);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		// Each target gets its own number, 0 to 4, in the order the items appear in the row.
		ShareItem[] items = {
				new ShareItem("好友", R.drawable.btn_share_wx_selector, 0),
				new ShareItem("朋友圈", R.drawable.btn_share_wx_circle_selector, 1),
				new ShareItem("消息", R.drawable.btn_share_qq_selector, 2),
				new ShareItem("空间", R.drawable.btn_share_qzone_selector, 3),
				new ShareItem("微博", R.drawable.btn_share_sina_selector, 4) };
		for (ShareItem item : items) {
			// mItemClick is a field initializer, so it is already set here. Field initializers run
			// right after super() returns and before init is called.
			container.addView(new ShareItemView(context, item, mItemClick));
		}
		// Only clicks that no item consumes reach the panel's own listener; they dismiss it with a
		// null item.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAndNotify(null);
			}
		});
	}

	private final View.OnClickListener mItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Relies on the clicked view's tag being its ShareItem.
			hideAndNotify((ShareItem) v.getTag());
		}
	};

	private void hideAndNotify(ShareItem item) {
		// Hiding comes first, so a listener that shows the panel again is not undone afterwards.
		setVisibility(View.GONE);
		if (mOnShareClick != null) {
			mOnShareClick.onClick(item);
		}
	}

	public void setOnShareClick(OnShareClick l) {
		mOnShareClick = l;
	}
}
