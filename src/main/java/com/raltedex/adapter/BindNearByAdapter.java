/*
 * Backs the nearby list for five kinds of item, chosen by type. Types 0 to 3 build the matching
 * list adapter over the same items list and forward every getView to it; any other type leaves
 * rows null and draws Merchant rows here. The items list must hold the class the chosen adapter
 * expects, because raw types hide any mismatch until a row is drawn.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltedex.entity.Merchant;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

// 附近: type 0 优惠券, 1 活动, 2 团购, 3 代金券, 4 商家; 前四种用各自列表的适配器显示
@SuppressWarnings({ "rawtypes", "unchecked" })
public class BindNearByAdapter extends BaseAdapter {
	public double latitude = 0;
	public double longitude = 0;
	private final Activity activity;
	private final List items;
	private ArrayAdapter rows;

	public BindNearByAdapter(Activity activity, List items, PullToRefreshListView list, int type) {
		this.activity = activity;
		this.items = items;
		// Type 4, or any value outside 0 to 3, falls through with rows left null.
		switch (type) {
		case 0: rows = new BindYouhuiListAdapter2(activity, items, list); break;
		case 1: rows = new BindEventListAdapter(activity, items, list); break;
		case 2: rows = new BindGoodsListAdapter(activity, items, list); break;
		case 3: rows = new BindDaijinListAdapter(activity, items, list); break;
		}
	}

	@Override
	public int getCount() { return items.size(); }

	@Override
	public Object getItem(int position) { return items.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (rows != null) {
			return rows.getView(position, convertView, parent);
		}
		// 商家
		View rowView = convertView;
		if (rowView == null) {
			// Only the merchant path inflates here; a delegate inflates its own rows.
			rowView = activity.getLayoutInflater().inflate(R.layout.merchant_item, null);
		}
		Merchant m = (Merchant) items.get(position);
		((TextView) rowView.findViewById(R.id.title)).setText(m.getName());
		((TextView) rowView.findViewById(R.id.youhui_addr)).setText(m.getAddress());
		((TextView) rowView.findViewById(R.id.tel)).setText(m.getTel());
		BindYouhuiListAdapter2.showDistance((TextView) rowView.findViewById(R.id.distance), m.getDistance());
		return rowView;
	}
}
