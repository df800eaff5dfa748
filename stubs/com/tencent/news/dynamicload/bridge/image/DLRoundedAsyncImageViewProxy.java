/*
 * Stand-in for the news app (the host that loads this plug-in): its image loader for images with
 * rounded corners; the radius comes as a dimension resource id.
 */
package com.tencent.news.dynamicload.bridge.image;

import android.content.Context;

public class DLRoundedAsyncImageViewProxy extends DLAsyncImageViewProxy {
    protected int mCornerRadius;

    public DLRoundedAsyncImageViewProxy(Context context, DLImageView imageView, Object extra) {
        super(context, imageView, extra);
    }

    public void setCornerRadius(int radiusResId) {
        mCornerRadius = mContext.getResources().getDimensionPixelSize(radiusResId);
    }
}
