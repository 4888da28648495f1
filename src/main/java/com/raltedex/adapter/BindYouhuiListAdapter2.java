/*
 * Renders coupon rows with image, title, brief, address and distance, and on tap opens
 * YouhuiDetailActivity with the row's yh_id. It also holds showDistance, the distance formatter
 * that other adapters in the package reuse.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.YouhuiDetailActivity;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

// 优惠券列表适配器, 点击进入优惠详情
public class BindYouhuiListAdapter2 extends ArrayAdapter<Youhui> {
	public double latitude = 0;
	public double longitude = 0;
	private PullToRefreshListView list;
	private AsyncImageLoader asyncImageLoader;
	private final BaseActivity activity;

	public BindYouhuiListAdapter2(Activity activity, List<Youhui> youhuilist,
			PullToRefreshListView list) {
		super(activity, 0, youhuilist);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// The activity must be a BaseActivity; any other Activity throws ClassCastException here.
		this.activity = (BaseActivity) activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.youhui_item, null);
		}
		Youhui youhui = getItem(position);
		// Kept in a final local so the click listener keeps this position's id.
		final String yh_id = youhui.getYh_id();
		asyncImageLoader.showImage((ImageView) rowView.findViewById(R.id.smallpic), youhui.getImage(), list);

		((TextView) rowView.findViewById(R.id.title)).setText(youhui.getTitle());
		((TextView) rowView.findViewById(R.id.brief)).setText(youhui.getBrief());
		showDistance((TextView) rowView.findViewById(R.id.distance), youhui.getDistance());
		((TextView) rowView.findViewById(R.id.youhui_addr)).setText(youhui.getAddress());

		// Set on every call, replacing any listener a recycled row had for an earlier position.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent();
				itemintent.putExtra("yh_id", yh_id);
				itemintent.setClass(activity, YouhuiDetailActivity.class);
				activity.startActivity(itemintent);
			}
		});
		return rowView;
	}

	// 距离: 0 隐藏, 大于等于5000 显示 大于5公里, 否则 N米
	static void showDistance(TextView distance, int d) {
		// Examples: 0 hides the view, 4999 shows 4999米, and 5000 shows the over-5-km text; the
		// text is set even while the view is hidden.
		distance.setVisibility(d == 0 ? View.GONE : View.VISIBLE);
		distance.setText(d >= 5000 ? "大于5公里" : d + "米");
	}
}
