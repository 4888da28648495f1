/*
 * A layout that watches drags over its scroll view sv: pulling down by more than 50 px while sv is
 * at its top, or up while at its bottom, ends in one onRefresh call. sv, mfooterView and
 * mfooterViewText are public fields the owner must assign before touches arrive. The two state
 * fields tell the owner which end was pulled, and finishRefresh resets both.
 */
package com.raltedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

// 包含 sv 与底部 mfooterView: 在 sv 顶部下拉刷新, 在底部上拉加载
public class TryRefreshableView extends LinearLayout {
	public static final int NORMAL = 1, REFRESHING = 4;
	public ScrollView sv;
	public View mfooterView;
	public TextView mfooterViewText;
	public int mRefreshState = NORMAL, mfooterRefreshState = NORMAL;
	private RefreshListener listener;
	private float startY;
	private boolean atTop, atBottom;

	public interface RefreshListener {
		void onRefresh();
	}

	public TryRefreshableView(Context context, AttributeSet attrs) { super(context, attrs); }

	public void setRefreshListener(RefreshListener l) { listener = l; }

	public void finishRefresh() {
		mRefreshState = mfooterRefreshState = NORMAL;
		mfooterViewText.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			atTop = !sv.canScrollVertically(-1);
			atBottom = !sv.canScrollVertically(1);
			// Touch-down always passes to the children so normal scrolling and taps keep working;
			// only a later move past the threshold is taken over.
			return false;
		}
		float dy = ev.getY() - startY;
		return atTop && dy > 50 || atBottom && dy < -50; // 拉动时接管触摸
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - startY;
		if (ev.getAction() == MotionEvent.ACTION_UP && (atTop && dy > 50 || atBottom && dy < -50)) {
			// A downward pull marks the header as refreshing and an upward one the footer; only
			// the footer text changes here.
			mRefreshState = dy > 0 ? REFRESHING : NORMAL;
			mfooterRefreshState = dy > 0 ? NORMAL : REFRESHING;
			if (dy < 0)
				mfooterViewText.setText("正在加载...");
			listener.onRefresh();
		}
		// Consumes every event once intercepted, so the release is delivered here.
		return true;
	}
}
