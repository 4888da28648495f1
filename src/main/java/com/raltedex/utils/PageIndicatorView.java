/*
 * Draws a centred row of dots, one per page, with the current page in orange; each setter triggers
 * a redraw.
 */
package com.raltedex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// 页面小圆点, 当前页用另一种颜色
public class PageIndicatorView extends View {
	private int totalPage, currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

	public void setTotalPage(int total) {
		totalPage = total;
		invalidate();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density, r = 3 * d, step = 12 * d;
		// Centres the row. Example: width 300 px, density 2 and 5 pages give step 24, the first
		// dot at (300-96)/2 = 102 and the last at 198. A current page outside 0..total-1 leaves
		// every dot gray, and zero pages draw nothing.
		float x = (getWidth() - step * (totalPage - 1)) / 2;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.rgb(255, 102, 0) : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
		}
	}
}
