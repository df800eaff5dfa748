/*
 * Reports keyboard events from layout sizes alone. The host sets one listener, and every later
 * height change at an unchanged width becomes either an open call carrying the height lost or a
 * close call. Nothing is polled or measured elsewhere, so the reports depend on the window
 * resizing for the keyboard.
 */
package com.tencent.news.videopluginapplication.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the danmu input screen. With adjustResize the window shrinks by the keyboard's height
 * when the keyboard opens and grows back when it closes, so a change of this view's height tells
 * the listener that the keyboard opened or closed.
 */
public class InputMethodEventView extends LinearLayout {

	public interface InputMethodChangeLinstener {
		void onInputMethodOpen(int height);

		void onInputMethodClose();
	}

	private InputMethodChangeLinstener mInputMethodChangeLinstener;

	public InputMethodEventView(Context context) {
		super(context);
	}

	public InputMethodEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmInputMethodChangeLinstener(InputMethodChangeLinstener l) {
		mInputMethodChangeLinstener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is no keyboard event
		if (mInputMethodChangeLinstener == null || oldh == 0 || w != oldw) {
			return;
		}
		if (h < oldh) {
			mInputMethodChangeLinstener.onInputMethodOpen(oldh - h);
		} else if (h > oldh) {
			mInputMethodChangeLinstener.onInputMethodClose();
		}
	}
}
