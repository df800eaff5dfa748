/*
 * Stand-in for the news app (the host that loads this plug-in): its image view, a plain ImageView.
 */
package com.tencent.news.dynamicload.bridge.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DLImageView extends ImageView {
    public DLImageView(Context context) {
        super(context);
    }

    public DLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
