/*
 * Stand-in for the news app (the host that loads this plug-in): the cover view it hands to the
 * player, a plain FrameLayout with the cover image, a loading progress bar, a play button and the
 * duration, which the plug-in shows and hides.
 */
package com.tencent.news.dynamicload.exportView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CoverView extends FrameLayout {
    private final ImageView mCoverImage;
    private final ProgressBar mProgressBar;
    private final TextView mPlayButton;
    private final TextView mDuration;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCoverImage = new ImageView(context);
        addView(mCoverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPlayButton = new TextView(context);
        mPlayButton.setText("PLAY");
        mPlayButton.setTextColor(Color.WHITE);
        mPlayButton.setBackgroundColor(0x99000000);
        mPlayButton.setPadding(24, 12, 24, 12);
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mDuration = new TextView(context);
        addView(mDuration, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        onReset();
    }

    private static void show(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPlayButtonState(boolean show, int viewState) {
        show(mPlayButton, show);
    }

    public boolean getPlayButtonState() {
        return mPlayButton.getVisibility() == View.VISIBLE;
    }

    public void setCoverImageState(boolean show) {
        show(mCoverImage, show);
    }

    public void setProgressBarState(boolean show) {
        show(mProgressBar, show);
    }

    public void setDurationState(boolean show) {
        show(mDuration, show);
    }

    /**
     * The player's view state (3001 inner, 3002 full screen, 3003 float); the host's cover lays
     * itself out for it.
     */
    public void setCoverState(int viewState) {
    }

    public void onReset() {
        mCoverImage.setImageDrawable(null);
        show(mCoverImage, true);
        show(mProgressBar, false);
        show(mPlayButton, true);
        show(mDuration, true);
    }

    public void setCoverImage(Bitmap bitmap) {
        mCoverImage.setImageBitmap(bitmap);
    }
}
