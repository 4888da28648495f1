/*
 * A list view with a text header that starts a refresh when the user pulls down from the top, and
 * that asks for the next page when the last row comes into view. Both paths share one loading
 * flag: reLoad and page changes set it, and only onRefreshComplete clears it, so the owner must
 * call onRefreshComplete after every load or no further paging happens.
 */
package com.raltedex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

// 下拉刷新、滚动到底部翻页的列表
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private OnRefreshListener listener;
	private TextView header;
	/**
	 * Pages count from 1; totalPage stays 0 until set, which blocks paging.
	 */
	private int totalPage, currentPage = 1;
	private boolean loading, atTop;
	private float startY;

	public interface OnRefreshListener {
		void onRefresh();

		void onPageChanging(Integer pageIndex);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 15, 0, 15);
		header.setText("下拉刷新");
		// The header is not selectable and occupies adapter position 0, so data rows start at 1.
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) { listener = l; }

	public void setTotalPage(int total) { totalPage = total; }

	public void setCurrentPageIndex(int page) { currentPage = page; }

	public int getCurrentPageIndex() { return currentPage; }

	// 显示刷新状态并刷新
	public void reLoad() {
		loading = true;
		header.setText("正在刷新...");
		// The listener must be set before any refresh or paging, since both call it.
		listener.onRefresh();
	}

	public void onRefreshComplete(boolean success) {
		loading = false;
		header.setText("下拉刷新");
	}

	// 在顶部按下, 向下拉后松开则刷新
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Remembered at touch-down: a pull counts only if the list could not scroll up at that
		// moment. Releasing more than 80 px below the press point then calls reLoad, and the event
		// still goes on to the list.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			atTop = !canScrollVertically(-1);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && atTop && ev.getY() - startY > 80)
			reLoad();
		return super.dispatchTouchEvent(ev);
	}

	// 最后一行可见时翻到下一页
	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// total includes the header, so with one header and 10 rows (total 11), first 5 and
		// visible 6 reach the end. The index advances before the listener is told, so it receives
		// the page to load.
		if (!loading && first + visible >= total && currentPage < totalPage) {
			loading = true;
			currentPage++;
			listener.onPageChanging(currentPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
	}
}
