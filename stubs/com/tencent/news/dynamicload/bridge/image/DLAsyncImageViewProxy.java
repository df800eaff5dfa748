/*
 * Stand-in for the news app (the host that loads this plug-in): its asynchronous image loader
 * bound to one DLImageView. Here it tags the view with the URL, holds the decode option and shows
 * the default image; the host's loader, which would fetch the URL, is not part of this project.
 */
package com.tencent.news.dynamicload.bridge.image;

import android.content.Context;

import com.tencent.news.model.pojo.ImageType;

public class DLAsyncImageViewProxy {
    protected final Context mContext;
    protected final DLImageView mImageView;
    protected DLDecodeOption mDecodeOption;

    public DLAsyncImageViewProxy(Context context, DLImageView imageView, Object extra) {
        mContext = context;
        mImageView = imageView;
    }

    public void setDecodeOption(DLDecodeOption option) {
        mDecodeOption = option;
    }

    public void setUrl(String url, ImageType type, int defaultResId) {
        if (mImageView != null) {
            mImageView.setTag(url);
            mImageView.setImageResource(defaultResId);
        }
    }
}
