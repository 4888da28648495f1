/*
 * Lays out picture thumbnails in two equal columns inside an AbsoluteLayout held in a scroll view.
 * The caller sets the layout, the item list and the activity, then calls setOrigin to compute one
 * rectangle per item and layoutSubviews to create image views at those rectangles. setOrigin must
 * run first, since layoutSubviews reads only the stored rectangles. Images load through
 * AsyncImageLoader, and a tap reports the item's position in the list.
 */
package com.raltedex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.raltedex.entity.PictureShareItem;
import com.raltedex.o2o.xike.R;

import java.util.ArrayList;

// 瀑布流缩略图: 两列, 每张按比例缩放到列宽, 放在最短的一列
public class FWThumbsView extends ScrollView {
	private AbsoluteLayout thumbs_list;
	private ArrayList<PictureShareItem> share_list;
	private Activity activity;
	private OnThumbsClickListener listener;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Empty until setOrigin runs, so calling layoutSubviews before it adds nothing.
	 */
	private Rect[] origins = new Rect[0];

	public interface OnThumbsClickListener {
		void onClick(Integer index);
	}

	public FWThumbsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		asyncImageLoader = new AsyncImageLoader(context);
	}

	public void setThumbs_list(AbsoluteLayout thumbs_list) { this.thumbs_list = thumbs_list; }

	public void setShare_list(ArrayList<PictureShareItem> share_list) { this.share_list = share_list; }

	public void setActivity(Activity activity) { this.activity = activity; }

	public void setOnThumbsClickListener(OnThumbsClickListener l) { listener = l; }

	// 计算每张缩略图的位置, 返回最高一列的高度
	public int setOrigin() {
		int w = thumbs_list.getWidth();
		// Before the layout is measured its width is 0, so the screen width is used instead.
		if (w == 0)
			w = activity.getResources().getDisplayMetrics().widthPixels;
		int cw = w / 2;
		int[] col = new int[2];
		origins = new Rect[share_list.size()];
		for (int i = 0; i < origins.length; i++) {
			PictureShareItem p = share_list.get(i);
			// The shorter column gets the next tile; ties go to the left column, so the first item
			// lands there.
			int c = col[0] <= col[1] ? 0 : 1;
			// Height keeps the picture's aspect ratio at column width, truncated by integer
			// division. Example: column 360 and picture 300×400 give 360*400/300 = 480. A width of
			// 0 gives a square tile instead of dividing by zero.
			int h = p.getWidth() > 0 ? cw * p.getHeight() / p.getWidth() : cw;
			origins[i] = new Rect(c * cw, col[c], c * cw + cw, col[c] + h);
			col[c] += h;
		}
		// Height of the taller column, which the content must reach for the whole grid to scroll
		// into view.
		return Math.max(col[0], col[1]);
	}

	// 把缩略图放进 thumbs_list, 点击回调其序号
	public void layoutSubviews() {
		// Clearing first lets the method run again after the list changes without duplicating
		// views.
		thumbs_list.removeAllViews();
		for (int i = 0; i < origins.length; i++) {
			final Integer index = i;
			Rect r = origins[i];
			final ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setPadding(2, 2, 2, 2);
			// Each callback closes over its own ImageView, so no tag is needed to find the view
			// again.
			Drawable d = asyncImageLoader.loadDrawable(share_list.get(i).getImg(), null, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageWithTag) {
					if (imageDrawable != null)
						iv.setImageDrawable(imageDrawable);
				}
			});
			if (d == null)
				iv.setImageResource(R.drawable.nopic);
			else
				iv.setImageDrawable(d);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(index);
				}
			});
			// The rectangle's width and height become the view size, its left and top the absolute
			// position.
			thumbs_list.addView(iv, new AbsoluteLayout.LayoutParams(r.width(), r.height(), r.left, r.top));
		}
	}
}
