/*
 * Renders home list rows: each HomeMessage fills a recycled or newly inflated row with its title,
 * its brief and an image loaded through AsyncImageLoader.
 */
package com.raltedex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.activity.HomeActivity;
import com.raltedex.entity.HomeMessage;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

// 首页列表适配器
public class BindHomeListAdapter2 extends ArrayAdapter<HomeMessage> {
	private PullToRefreshListView list;
	private AsyncImageLoader asyncImageLoader;
	private final HomeActivity activity;

	public BindHomeListAdapter2(HomeActivity activity, List<HomeMessage> homemessage,
			PullToRefreshListView list) {
		// Layout id 0 is never used, because getView inflates the rows itself.
		super(activity, 0, homemessage);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Inflates only when no recycled row is offered; every field of a recycled row is
		// rewritten below.
		if (rowView == null) {
			// Inflated with no parent, so the layout root's own layout parameters are not applied.
			rowView = activity.getLayoutInflater().inflate(R.layout.home_list_item, null);
		}
		HomeMessage msg = getItem(position);
		asyncImageLoader.showImage((ImageView) rowView.findViewById(R.id.smallpic), msg.getImg(), list);
		((TextView) rowView.findViewById(R.id.title)).setText(msg.getTitle());
		((TextView) rowView.findViewById(R.id.brief)).setText(msg.getBrief());
		return rowView;
	}
}
