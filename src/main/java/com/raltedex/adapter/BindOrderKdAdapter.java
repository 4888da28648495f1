/*
 * Lists delivery tracking entries, showing each FHashMap's time and context values in an
 * order_kd_item row and reusing recycled rows.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.xike.R;

import java.util.List;

// 快递跟踪记录: 时间和内容
public class BindOrderKdAdapter extends ArrayAdapter<FHashMap> {
	private final Activity activity;

	public BindOrderKdAdapter(Activity activity, List<FHashMap> data_list) {
		super(activity, 0, data_list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.order_kd_item, null);
		}
		// String.valueOf shows the text null for a missing key instead of failing, and prints any
		// other value through toString.
		FHashMap item = getItem(position);
		((TextView) rowView.findViewById(R.id.kd_time)).setText(String.valueOf(item.get("time")));
		((TextView) rowView.findViewById(R.id.kd_context)).setText(String.valueOf(item.get("context")));
		return rowView;
	}
}
