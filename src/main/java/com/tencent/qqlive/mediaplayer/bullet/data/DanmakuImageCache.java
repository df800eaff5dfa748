/*
 * Turns image URLs into drawables, either plain or clipped to a circle, and keeps them in an
 * LruCache weighed in kilobytes of bitmap memory. loadDrawable checks the cache under the URL
 * joined with the shape code; on a miss it asks ImageLoader for the bitmap, passing itself as the
 * BulletImageCache. ShapedBitmapDrawable stretches a bitmap over its bounds with a shader and
 * draws only a circle or ellipse of it.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.tencent.qqlive.mediaplayer.bullet.BulletController;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.BulletImageCache;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageLoader;
import com.tencent.qqlive.mediaplayer.bullet.imagecache.ImageRequests.ImageRequest;
import com.tencent.qqlive.mediaplayer.config.AppContext;

public class DanmakuImageCache implements BulletImageCache {

    public static enum TXImageShape {
        Default(0),

        Circle(1),

        Ellipse(2);
        private final int value;

        TXImageShape(int value) {
            this.value = value;
        }

    }

    /**
     * Divisor of the heap size: the cache may hold one eighth of the maximum heap.
     */
    private final int cacheCapacity = 8;
    private final LruCache<String, Drawable> drawableCache;

    public DanmakuImageCache() {
        super();
        this.drawableCache = new LruCache<String, Drawable>(
                (int) (Runtime.getRuntime().maxMemory() / 1024 / cacheCapacity)) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // The cache size is measured in kilobytes rather than
                // number of items.
                return byteCount(key, value) / 1024;
            }

            // Only a BitmapDrawable or ShapedBitmapDrawable with a bitmap is weighed; any other
            // drawable counts as 0, as does a bitmap under 1024 bytes after the division in
            // sizeOf.
            protected int byteCount(String key, Drawable value) {
                int byteCount = 0;
                if (value != null) {
                    if (value instanceof BitmapDrawable) {
                        BitmapDrawable drawable = (BitmapDrawable) value;
                        if (drawable.getBitmap() != null) {
                            byteCount = drawable.getBitmap().getByteCount();
                        }
                    }
                    else if (value instanceof ShapedBitmapDrawable) {
                        ShapedBitmapDrawable drawable = (ShapedBitmapDrawable) value;
                        if (drawable.getBitmap() != null) {
                            byteCount = drawable.getBitmap().getByteCount();
                        }
                    }
                }
                return byteCount;
            }
        };

    }

    public Drawable loadDrawable(String url, int shape) {
        // The key is the URL with the shape number appended, so one image gets a separate entry
        // for each shape, e.g. the URL followed by 1 for circles.
        Drawable drawable = drawableCache.get(url + shape);
        if (drawable == null) {
            // On a null bitmap nothing is cached and null is returned.
            final Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url, 0, this);
            if (bitmap != null) {
                // Shape 0 gives a plain BitmapDrawable; any other value gives a circle.
                if (shape == 0) {

                    drawable = new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
                    drawableCache.put(url + shape, drawable);

                }
                else {

                    drawable = new ShapedBitmapDrawable(bitmap, TXImageShape.Circle);
                    drawableCache.put(url + shape, drawable);

                }

            }

        }
        return drawable;
    }

    public static class ShapedBitmapDrawable extends Drawable {
        private final TXImageShape shape;
        private final Paint paint;
        private final Matrix matrix;
        private final RectF bounds;
        private final Bitmap bitmap;
        private final BitmapShader shader;
        private final int bitmapWidth;
        private final int bitmapHeight;
        private int width;
        private int height;
        private int diameter;

        public ShapedBitmapDrawable(Bitmap bitmap, TXImageShape shape) {
            super();
            this.bitmap = bitmap;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.shape = shape;
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            this.matrix = new Matrix();
            this.bounds = new RectF();
        }

        /**
         * The shape is recomputed on every bounds change, so draw only works once bounds are set.
         * The matrix scales the bitmap to the bounds and moves it to their corner, so the shader
         * paints the stretched bitmap in place.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            this.width = bounds.width();
            this.height = bounds.height();

            matrix.reset();
            matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
            matrix.postTranslate(bounds.left, bounds.top);
            paint.getShader().setLocalMatrix(matrix);

            switch (shape) {
                case Ellipse:
                    this.bounds.set(bounds.left, bounds.top, bounds.left + width, bounds.top + height);
                    break;
                case Circle:
                default:
                    // The circle uses the largest centered square, e.g. bounds 0,0,100,60 give
                    // diameter 60 and a square from 20,0 to 80,60.
                    this.diameter = Math.min(width, height);
                    this.bounds.set(bounds.left + (width - diameter) / 2, bounds.top + (height - diameter) / 2,
                            bounds.left + (width + diameter) / 2, bounds.top + (height + diameter) / 2);
                    break;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until BulletController.isready is true.
            switch (shape) {
                case Ellipse:
                    if (BulletController.isready) {
                        canvas.drawRoundRect(bounds, width, height, paint);
                    }
                    break;
                case Circle:
                default:
                    if (BulletController.isready) {
                        // Corner radii as large as the square round it into a circle; the ellipse
                        // case does the same with width and height.
                        canvas.drawRoundRect(bounds, diameter, diameter, paint);

                    }
                    break;

            }
        }

        @Override
        public int getOpacity() {
            // Translucent because pixels outside the circle or ellipse are left untouched.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * The intrinsic size reports the bitmap's size, not the drawn bounds.
         */
        @Override
        public int getIntrinsicWidth() {
            return this.bitmapWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return this.bitmapHeight;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    @Override
    public void cacheImage(ImageRequest imageRequest) {
        if (imageRequest != null && imageRequest.bitmap != null) {
            this.drawableCache.put(imageRequest.getKey(), new ShapedBitmapDrawable(imageRequest.bitmap, TXImageShape.Circle));
        }
    }

    @Override
    public void removeImage(ImageRequest imageRequest) {

    }

    @Override
    public void releaseImage(ImageRequest imageRequest) {

    }

}
