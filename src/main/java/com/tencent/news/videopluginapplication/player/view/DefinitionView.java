/*
 * A horizontal strip of definition choices shown as centered text items, with the current index
 * highlighted. setDefList rebuilds the children. Tapping an item tells the listener whether the
 * index changed, moves the highlight and hides the strip, and tapping the empty area hides it too.
 * mPause and mPauseButton link the strip to an outside pause button: if the strip is dismissed
 * without a change while paused, that button is clicked to resume and shown again. The button
 * reference is cleared after each dismissal, so setPauseButton must be called again each time the
 * strip is shown.
 */
package com.tencent.news.videopluginapplication.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.utils.SLog;

public class DefinitionView extends LinearLayout {
	private Context mContext;
	/**
	 * Index of the highlighted item, -1 until the first setDefList; taps are compared against it
	 * to detect a change.
	 */
	private int originalIndex = -1;
	private String[] definitionList = null;
	private TextView[] textViews;
	private DefinitionChangedListener mListener = null;
	/**
	 * Set by the owner through setPaused; when true, a dismissal without a change performs a click
	 * on the pause button.
	 */
	private boolean mPause = false;
	
	private ImageButton mPauseButton;
	
	public DefinitionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public DefinitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public DefinitionView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		setBackgroundColor(mContext.getResources().getColor(R.color.definition_layout_bg_color));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}
	
	public void setDefList(int current, String[] defList) {
		// Array equals compares references, so a new array with the same contents still rebuilds
		// the views. If only current changes, the views are rebuilt to move the highlight.
		if(current != originalIndex || (defList != null && !defList.equals(definitionList))) {
			originalIndex = current;
			// With a null defList, originalIndex still updates but the views are not rebuilt, so
			// the highlight stays where it was.
			if(defList != null) {
				definitionList = defList;
				textViews = new TextView[definitionList.length];
				initView();
			}
		}
	}
	
	private void initView() {
		removeAllViews();
		int width = mContext.getResources().getDimensionPixelOffset(R.dimen.definition_item_width);
		int height = mContext.getResources().getDimensionPixelOffset(R.dimen.definition_item_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
		// These margins are raw pixels, not dimension resources.
		params.setMargins(20, 0, 20, 0);
		for(int i=0;i<definitionList.length;i ++) {
			TextView textView = getTextView(i,definitionList[i]);
			addView(textView, params);
			// textViews follows the same order as the index tags, so the click handler can look
			// items up by tag.
			textViews[i] = textView;
		}
		//点击空白处关闭,并恢复暂停按钮状态
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks that the item views do not consume land here.
				setVisibility(View.GONE);
				if(mPause) {
					mPause = false;
					if(mPauseButton != null)
						mPauseButton.performClick();
				}
				if(mPauseButton != null)
					mPauseButton.setVisibility(View.VISIBLE);
				mPauseButton = null;
			}
		});
	}
	
	public void setPaused(boolean pause) {
		SLog.i("DefinitionView", "setPaused pause:" + pause);
		this.mPause = pause;
	}
	
	public boolean isPause() {
		return mPause;
	}
	
	public void setPauseButton(ImageButton button) {
		mPauseButton = button;
	}
	
	private TextView getTextView(int index, String text) {
		TextView result = new TextView(mContext);
		result.setText(text);
		// The click handler reads this tag back as the item's index.
		result.setTag(index);
		result.setGravity(Gravity.CENTER);
		if(index == originalIndex) {
			result.setBackgroundResource(R.drawable.definition_item_selected_bg);
		} else {
			result.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		}
		
		result.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.title_bar_text_size));
		result.setTextColor(mContext.getResources().getColor(R.color.white));
		result.setOnClickListener(selectedListener);
		return result;
	}
	
	View.OnClickListener selectedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int i = (Integer)v.getTag();
			// A real change clears the pause state without clicking the pause button; only the
			// button's visibility is restored.
			if(i!= originalIndex){
				mPause = false;
				if(mPauseButton != null)
					mPauseButton.setVisibility(View.VISIBLE);
				mPauseButton = null;
			}
			if(mListener != null)
				mListener.onDefinitionChanged(i!= originalIndex, i,definitionList[i]);
			if(i!= originalIndex) {
				textViews[i].setBackgroundResource(R.drawable.definition_item_selected_bg);
				// Requires originalIndex to be a valid index into textViews, which holds when the
				// current value passed to setDefList was within the list.
				textViews[originalIndex].setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				originalIndex = i;
			} else {
				// Choosing the item that is already selected behaves like tapping the empty area.
				if(mPause) {
					mPause = false;
					if(mPauseButton != null)
						mPauseButton.performClick();
				}
				if(mPauseButton != null)
					mPauseButton.setVisibility(View.VISIBLE);
				mPauseButton = null;
			}
			setVisibility(View.GONE);
		}
	};
	
	public void setDefinitionChangedListener(DefinitionChangedListener listener) {
		this.mListener = listener;
	}
	
	public interface DefinitionChangedListener {
		void onDefinitionChanged(boolean isChanged, int index, String def);
	}
}
