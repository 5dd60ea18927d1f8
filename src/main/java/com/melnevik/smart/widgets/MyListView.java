package com.melnevik.smart.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that calls its OnRefreshListener when it is pulled down from its top, once until
 * onRefreshComplete.
 */
public class MyListView extends ListView {
	private static final int PULL_DISTANCE_DP = 60;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	private float downY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** This list has no "load more" footer, so there is nothing to enable. */
	public void setLoadEnable(boolean enable) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getY() - downY;
			if (downY >= 0 && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
					&& !refreshing && refreshListener != null) {
				refreshing = true;
				refreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
