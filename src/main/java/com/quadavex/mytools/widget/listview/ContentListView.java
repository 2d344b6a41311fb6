package com.quadavex.mytools.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.quadavex.mytools.utils.DisplayUtils;

/**
 * ListView that stops intercepting touch events once a horizontal move is detected,
 * so its content can scroll horizontally.
 */
public class ContentListView extends ListView {
	// last touch-down point
	private int oldX = 0;
	private int oldY = 0;
	private int horizontalJugeSize = 40;
	boolean isHorizontalMoving = false;
	
	public ContentListView(Context context) {
		super(context);
		init();
	}

	public ContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Threshold in pixels from 30dp, replacing the default 40; at density 2 this is 60px.
		horizontalJugeSize = DisplayUtils.dp2px(30.0F, getContext());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates, so scrolling the list does not shift the reference point.
			oldX = (int) ev.getRawX();
			oldY = (int) ev.getRawY();
			// A new gesture starts here, so a horizontal move of the last one, which may have
			// ended in a cancel, no longer counts.
			isHorizontalMoving = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int nowX = (int) ev.getRawX();
			int nowY = (int) ev.getRawY();
			int relX = nowX - oldX;
			// once the move is horizontal, leave the events to the children until the gesture ends
			if(!isHorizontalMoving && !(isHorizontalMoving = isMove(relX))) {
				isHorizontalMoving = false;
			} else {
				// Returning false without calling super keeps the ListView from intercepting, so
				// the rest of the gesture goes to the child.
				return result;
			}
			break;
		case MotionEvent.ACTION_UP:
			isHorizontalMoving = false;
			break;
		default:
			break;
		}
		result = super.onInterceptTouchEvent(ev);
		return result;
	}

	private boolean isMove(float relX) {
		// Only horizontal distance counts, and a move of exactly the threshold is not horizontal.
		if(Math.abs(relX) > horizontalJugeSize) {
			return true;
		}
		return false;
	}

	/**
	 * @return the horizontalJugeSize
	 */
	public int getHorizontalJugeSize() {
		return horizontalJugeSize;
	}

	/**
	 * @param horizontalJugeSize the horizontalJugeSize to set
	 */
	public void setHorizontalJugeSize(int horizontalJugeSize) {
		this.horizontalJugeSize = horizontalJugeSize;
	}
}
