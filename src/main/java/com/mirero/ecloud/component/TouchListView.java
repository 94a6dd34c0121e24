/*
 * A ListView that calls one registered listener each time a touch gesture starts on it, while
 * leaving the list's own scrolling and item clicks as they are.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 按下时通知监听者的列表（会话列表据此收起搜索遮罩和键盘）。
 */
public class TouchListView extends ListView {

	public interface TouchEventListener {
		void onListViewTouch();
	}

	private TouchEventListener touchEventListener;

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchEventListener(TouchEventListener listener) {
		this.touchEventListener = listener;
	}

	/**
	 * A ViewGroup asks this method about each new gesture before any row receives it, so a press
	 * that lands on a row still fires the callback. Returning the superclass result keeps normal
	 * interception, and a null listener just skips the call.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && touchEventListener != null) {
			touchEventListener.onListViewTouch();
		}
		return super.onInterceptTouchEvent(ev);
	}
}
