/*
 * Feeds a Gallery with one ImageView per drawable.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

// 画廊适配器: 每张广告图一个 ImageView
public class GalleryAdapter extends ArrayAdapter<Drawable> {
	public GalleryAdapter(Activity activity, List<Drawable> drawables) {
		super(activity, 0, drawables);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a fresh view on every call and ignores convertView, so nothing carries over
		// between positions.
		ImageView image = new ImageView(getContext());
		image.setImageDrawable(getItem(position));
		// FIT_XY stretches the image to fill the view without keeping its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}
}
