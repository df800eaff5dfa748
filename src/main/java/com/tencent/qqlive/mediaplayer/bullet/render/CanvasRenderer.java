/*
 * Measures and draws bullet items on an Android Canvas. measure sets an item's width and height,
 * and for fixed-position items splits the content into textLines that fit the view width. draw
 * later paints the optional border, icon, head image and text at the item's position within those
 * sizes. The paints are static and shared by every instance; the get*Paint methods reconfigure
 * them for each item, so a returned paint holds one item's settings only until the next call.
 * Fixed-item measurement reads getWidth, so the view size must be set first, either from the
 * canvas or through setSize.
 */
package com.tencent.qqlive.mediaplayer.bullet.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.bullet.BulletController;
import com.tencent.qqlive.mediaplayer.bullet.TimeFormatter;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletSettings;
import com.tencent.qqlive.mediaplayer.bullet.data.DanmakuImageCache;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CanvasRenderer extends ValueHolder  {

	private static final RectF tempRect = new RectF();

	/**
	 * Used only by measureTextHeight, so the shared text paints keep their settings.
	 */
	private static final TextPaint sizingPaint = new TextPaint();
	/**
	 * Maps a text size to its line height, computed once per distinct size.
	 */
	private static final Map<Float, Float> fontHeightCache = new HashMap<Float, Float>();
	private static final Map<Float, Float> scratchCache = new HashMap<Float, Float>(10);

	/**
	 * Stroke width of outlinePaint, and how far the underline sits above the item's bottom edge.
	 */
	public static final int outlineWidth = BulletSettings.getInstance().getOutlineWidth();
	/**
	 * These flags are read once, when the class loads.
	 */
	public static boolean shadowEnabled = BulletSettings.getInstance().isShadowEnabled();
	public static boolean strokeText = BulletSettings.getInstance().isStrokeEnabled();
	public static boolean borderEnabled = BulletSettings.getInstance().isBorderEnabled();

	private static final Rect tmpBounds = new Rect();

	public static TextPaint textPaint;
	static {
		textPaint = new TextPaint();
		// This stroke width is used for the outline pass when strokeText is on.
		textPaint.setStrokeWidth(3.5f);
	}

	/**
	 * Refreshed from textPaint for worker-thread draws with shadows on, so that path leaves
	 * textPaint's own settings unchanged.
	 */
	public static TextPaint tempTextPaint = new TextPaint(textPaint);
	private static Paint outlinePaint = new Paint();
	static {
		outlinePaint.setStrokeWidth(outlineWidth);
		outlinePaint.setStyle(Style.STROKE);
	}

	private static Paint backgroundPaint = new Paint();
	static {
		// STROKE style, so only a border outline is drawn, not a filled background.
		backgroundPaint.setStyle(Style.STROKE);
	}

	/**
	 * draw does nothing while this is null.
	 */
	public Canvas canvas;

	private int viewWidth;

	private  int viewHeight;

	private float scale = 1;

	private int dpi = 160;


	/**
	 * Supplies head images, looked up by URL and layer.
	 */
	private final DanmakuImageCache imageCache = new DanmakuImageCache();


	public CanvasRenderer() {
	}

	@Override
	public Object getValue() {
		return getCanvas();
	}

	@Override
	public void setValue(Object value) {
		// Throws ClassCastException for a value that is not a Canvas.
		attachCanvas((Canvas) value);
	}

	private void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		// A null canvas keeps the previous width and height.
		if (canvas != null) {
			viewWidth = canvas.getWidth();
			viewHeight = canvas.getHeight();
		}
	}

	public void attachCanvas(Canvas canvas) {
		setCanvas(canvas);
	}

	public Canvas getCanvas() {
		return canvas;
	}



	@Override
	public int getWidth() {
		return viewWidth;
	}

	@Override
	public int getHeight() {
		return viewHeight;
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public void draw(BulletItem danmaku) {
		if (canvas != null) {
			drawItem(danmaku, canvas, danmaku.getLeft(), danmaku.getTop(),
					true);
		}
	}

	private void drawTextLine(Canvas canvas, String textLine,  float left, float top, TextPaint textPaint, int alpha , int color) {
		// The line is drawn twice: first as getTextPaint left it (a stroke in shadowColor), then
		// filled in textColor on top. The fill stays on the paint until getTextPaint resets it.
		// Subtracting ascent turns the line's top into its baseline.
		if (strokeText) {
			canvas.drawText(textLine, left, top - textPaint.ascent(), textPaint);
			textPaint.setStyle(Style.FILL);
			textPaint.setColor(color);
			textPaint.setAlpha(alpha);
			canvas.drawText(textLine, left, top - textPaint.ascent(), textPaint);
		}  else {
			canvas.drawText(textLine, left, top - textPaint.ascent(), textPaint);
		}
	}

	public void drawItem(BulletItem item, Canvas canvas, float left, float top, boolean fromWorkerThread) {
		// The measured size includes colSpace and rowSpace on each side, so drawing starts inside
		// that margin.
		left += item.colSpace;
		top += item.rowSpace;
		// 绘制背景
		final Paint backgroundPaint = getBackgroundPaint(item);
		float backgroundLeft = left;
		float backgroundTop = top;
		// colSpace and rowSpace are removed from both sides of the measured size.
		float backgroundWidth = item.width - item.colSpace * 2;
		float backgroundHeight = item.height - item.rowSpace * 2;
		int lineCount = item.textLines != null ? item.textLines.length : 1 ;
		if (item.borderColor != 0) {
			// For example, height 80 over 2 lines gives a radius of 80/4 = 20.
			float roundRadius = backgroundHeight / (lineCount*2) ;
			tempRect.set(backgroundLeft, backgroundTop, backgroundLeft + backgroundWidth, backgroundTop + backgroundHeight);
			canvas.drawRoundRect(tempRect, roundRadius, roundRadius,
					backgroundPaint);
			// Content is inset past the rounded ends and past the border's stroke width.
			left += roundRadius + item.borderWidth;
			top += item.borderWidth ;
			backgroundWidth -= (roundRadius + item.borderWidth) * 2;
			backgroundHeight -= item.borderWidth * 2;
		}
		//绘制 Drawable
		Drawable drawable = item.icon;
		if (drawable != null) {
			// The icon fills the box left after the border inset. Text is then inset further by
			// the padding on each side.
			drawable.setBounds(0, 0,  (int) backgroundWidth, (int) backgroundHeight);
			drawable.setAlpha(item.alpha);
			// save and restore undo the translate, so later drawing is not shifted.
			canvas.save();
			canvas.translate(left, top);
			drawable.draw(canvas);
			canvas.restore();
			left += item.paddingHorizontal;
			top += item.paddingVertical ;
			backgroundWidth -= item.paddingHorizontal * 2;
			backgroundHeight -= item.paddingVertical * 2;
		}

		// 绘制文字
		final TextPaint paint = getTextPaint(item, fromWorkerThread);
		// 先绘制表情，再绘制文字

		if (!TextUtils.isEmpty(item.headUrl)) {
			// The head image is a square 1.5 text sizes wide. For example, textSize 20 gives a
			// 30x30 box from top-5 to top+25.
			if( TimeFormatter.isImageEnabled()) {
				Drawable headDrawable = imageCache.loadDrawable(item.headUrl, item.layer);
				if(headDrawable != null) {
					tmpBounds.set((int) left, (int) (top - item.textSize * 0.25f), (int) (left + item.textSize * 1.5f), (int) (top + item.textSize * 1.25f));
					headDrawable.setBounds(tmpBounds);
					headDrawable.draw(canvas);
				}
				// Advances by 2*textSize even if the image failed to load, matching the width
				// reserved in breakLines.
				left += item.textSize * 2;
			}
		}
		// Until isready is set, text is skipped, while the border, icon and head image are still
		// drawn.
		if(BulletController.isready){
			if(item.textLines != null ){
				// Lines from breakLines are drawn without an underline.
				drawTextLines(canvas,item,left,top);
			}
			else {
				drawTextLine(canvas, item.content, left, top, paint, item.alpha, item.textColor);
				// 绘制底部线
				if (item.underlineColor != 0){
					final Paint outlinePaint = getOutlinePaint(item);
					// The line starts at the text's left, which is already past colSpace and any
					// head image.
					float right = left + item.width ;
					float bottom = top + item.height - outlineWidth;
					canvas.drawLine(left, bottom, right, bottom, outlinePaint);
				}
			}
		}

	}

	private void drawTextLines(Canvas canvas,BulletItem item,float left,float top ){
		TextPaint textPaint = null;
		for (String tl: item.textLines){
			textPaint = getTextPaint(item, true);
			drawTextLine(canvas, tl, left, top, textPaint, item.alpha, item.textColor);
			// The step to the next line is descent minus ascent, leaving out leading.
			top += textPaint.descent() - textPaint.ascent();
		}
	}

	public static Paint getBackgroundPaint(BulletItem item) {
		// Each call reconfigures the one shared paint.
		backgroundPaint.setColor(item.borderColor);
		backgroundPaint.setStrokeWidth(item.borderWidth);
		backgroundPaint.setAlpha(item.alpha);
		return backgroundPaint;
	}

	public static Paint getOutlinePaint(BulletItem item) {
		outlinePaint.setColor(item.underlineColor);
		outlinePaint.setAlpha(item.alpha);
		return outlinePaint;
	}

	/**
	 * 获得画笔的
	 *
	 * @param item
	 * @param fromWorkerThread 是否子线程绘制
	 *
	 * @return
	 */
	public static TextPaint getTextPaint(BulletItem item, boolean fromWorkerThread) {
		TextPaint paint;
		// All other calls modify textPaint itself.
		if (fromWorkerThread && shadowEnabled) {
			paint = tempTextPaint;
			paint.set(textPaint);
		} else {
			paint = textPaint;
		}
		paint.setTextSize(item.textSize);
		if (shadowEnabled) {
			// Radius 3 with no offset, so the shadow surrounds the glyphs evenly.
			paint.setShadowLayer(3f, 0, 0, item.shadowColor);
		} else {
			paint.clearShadowLayer();
		}
		if (strokeText) {
			paint.setStyle(Style.STROKE);
			paint.setColor(item.shadowColor);
		} else {
			paint.setStyle(Style.FILL);
			paint.setColor(item.textColor);
		}
		// Set last because setColor also replaces the alpha.
		paint.setAlpha(item.alpha);
		return paint;
	}

	@Override
	public void measure(BulletItem item) {
		// Measuring always edits textPaint directly.
		final TextPaint paint = getTextPaint(item, false);
		layoutItem(item, paint);
	}

	private void layoutItem(BulletItem item, TextPaint paint) {
		float fontHeight = getFontHeight(paint);
		// Example: colSpace 4 and paddingHorizontal 2 give 12. A background adds one line height for the
		// rounded ends plus the stroke on both sides.
		float addedPaddingX = (item.colSpace + item.paddingHorizontal) * 2;
		float lineHeight = fontHeight + item.paddingVertical * 2;
		float addedPaddingY = item.rowSpace * 2 + lineHeight;
		if (item.borderColor != 0) {
			// 有背景时加上边框宽度
			addedPaddingY += item.borderWidth * 2;
			addedPaddingX += lineHeight + item.borderWidth * 2;
		}

		float width;
		if (!item.fixedPosition) {
			// Free-moving items stay on one line, as wide as their whole content.
			width = addedPaddingX + paint.measureText(item.content);
		} else {
			// Fixed items wrap at the view width minus horizontal padding, and the widest line
			// sets the width.
			width = addedPaddingX + breakLines(item, item.content, getWidth() - addedPaddingX ,paint);
		}
		float height = addedPaddingY;
		// 多行时加上其余行的高度
		if( item.textLines != null) {
			// Each line after the first adds fontHeight, without extra vertical padding.
			height += fontHeight * (item.textLines.length - 1);
		}
		item.width = width;
		item.height = height;
	}

	/**
	 * 根据显示模式和list大小来换行
	 * @param item
	 * @param text
	 * @param lineWidth
	 * @param paint
	 *
	 * @return 所有行中最大的行宽
	 */
	private float breakLines(BulletItem item,String text, float lineWidth, TextPaint paint) {
		float maxRowWidth = 0;
		float reductive = 0;
		if (!TextUtils.isEmpty(item.headUrl))
			reductive = 2 * item.textSize;
		float[] outWidth = new float[1];
		int length = text.length();
		int start = 0;
		int end = 0;
		int lineNum = 0;
		boolean finishMeasure = false;
		// A maxLines of 0 or below means no line limit.
		int lineLimit = item.maxLines <= 0 ? Integer.MAX_VALUE : item.maxLines;
		ArrayList<String> textLineList = new ArrayList<String>();
		// 前n-1行都一样的换行
		float realLineWidth = lineWidth - reductive;
		while ( lineNum < lineLimit && !finishMeasure) {
			// breakText counts characters from start, so end accumulates. Empty text, or a width
			// too narrow for one character, yields one empty line.
			end = end + paint.breakText(text, start, length, true, realLineWidth, outWidth);
			if (end >= length || end == start)
				finishMeasure = true;
			textLineList.add(text.substring(start, end));
			// outWidth[0] is the width breakText measured for this line.
			maxRowWidth = Math.max(outWidth[0], maxRowWidth);
			// Lines after the first use the full width.
			realLineWidth = lineWidth;
			start = end;
			lineNum++;
		}
		// 若文字未未均显示完毕，则最后一行加上文字描述
		if (!finishMeasure && !TextUtils.isEmpty(item.suffix)) {
			// With a single line, the suffix must fit within the first line's reduced width.
			if (lineNum - 1 == 0)
				realLineWidth = lineWidth - reductive;
			final String lastLine = textLineList.get(lineNum - 1);
			// outWidth still holds the last line's measured width. For example, maxLines 2 with
			// overflowing text keeps two lines and appends the suffix to the second.
			String removeSufLastLine = fitWithSuffix(lastLine,item.suffix,realLineWidth,outWidth,paint);
			maxRowWidth = Math.max(outWidth[0], maxRowWidth);
			textLineList.set(lineNum - 1, removeSufLastLine);
		}
		// Between 1 and lineLimit lines.
		item.textLines = new String[lineNum];
		System.arraycopy(textLineList.toArray(), 0 ,item.textLines , 0 ,lineNum );
		return maxRowWidth;
	}

	/**
	 * 格式化文字行
	 *
	 * @param text 原数据
	 * @param suffix 后缀
	 * @param outWidth 格式化后文字行的宽度
	 * @param paint
	 * @return
	 */
	private String fitWithSuffix(String text,String suffix,float lineWidth,float[] outWidth,Paint paint){

		boolean clip = false;
		float suffixWidth = paint.measureText(suffix);
		// 如果整行和后缀超出屏幕宽度，找出最大字符数
		// 不断去掉末尾字符直到不再超出
		int pos = text.length() - 1;
		// For example, a line of 90 plus a suffix of 20 against a width of 100 gives diff 10.
		// Trailing characters are dropped until their widths cover that.
		float diff = outWidth[0] + suffixWidth - lineWidth;
		while (diff > 0f) {
			diff -= paint.measureText(text, pos, pos + 1);
			pos--;
			clip = true;
		}
		String resizedLine;
		if (clip) {
			// diff is now zero or less, so this is the clipped line's width plus the suffix.
			outWidth[0] = diff + lineWidth;
			// This makes pos the index of the first removed character, so substring keeps only the
			// remaining text.
			pos++;
			resizedLine = text.substring(0, pos) + suffix;
		} else {
			// 直接添加后缀
			outWidth[0] = outWidth[0] + suffixWidth;
			resizedLine = text + suffix;
		}

		return resizedLine;

	}

	public static float measureTextHeight(int line) {
		sizingPaint.setTextSize(BulletSettings.getInstance().getTextSize());
		// Uses the configured text size, not an item's. For example, font height 30, 2 lines,
		// padding 4 and margin 2 give 60+8+4 = 72.
		return getFontHeight(sizingPaint) * line + BulletSettings.getInstance().getPadding() * 2 + BulletSettings.getInstance().getMargin() * 2;

	}

	public static float getFontHeight(TextPaint paint) {
		Float textSize = paint.getTextSize();
		// The key is the text size alone; the paint's typeface is not part of it.
		Float fontHeight = fontHeightCache.get(textSize);
		if (fontHeight == null) {
			FontMetrics fm = paint.getFontMetrics();
			// ascent is negative, so descent minus ascent is the full glyph height.
			fontHeight = (fm.descent - fm.ascent) + fm.leading;
			fontHeightCache.put(textSize, fontHeight);
		}
		return fontHeight;
	}

	@Override
	public void setScaleDpi(float scaleFactor, int mScreenDpi) {
		scale = scaleFactor;
		dpi = mScreenDpi;
	}

	@Override
	public void setSize(int mRealScreenWidth, int mRealScreenHeight) {
		// These values hold until a non-null canvas is attached.
		viewWidth = mRealScreenWidth;
		viewHeight = mRealScreenHeight;
	}

	/**
	 * Makes the whole canvas transparent, ready for the next frame.
	 */
	public static void clearCanvas(Canvas canvas) {
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	private static final TextPaint debugPaint = new TextPaint();
	static {
		debugPaint.setColor(0xFFFF0000);
		debugPaint.setTextSize(BulletSettings.getInstance().getTextSize());
	}

	/**
	 * Draws a line of frame statistics at the bottom left of the canvas.
	 */
	public static void drawDebugText(Canvas canvas, String text) {
		// The baseline sits 10 px plus the descent above the bottom, so descenders stay on screen.
		canvas.drawText(text, 10, canvas.getHeight() - debugPaint.descent() - 10, debugPaint);
	}
}
