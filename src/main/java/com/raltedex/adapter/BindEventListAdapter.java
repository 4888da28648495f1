/*
 * Binds a list of Events to event_list_item rows, showing title, brief, time, distance and
 * address, with no image. getView reuses a recycled row when one is given and overwrites each
 * field on every call. A click anywhere on the row passes the event's int id to showDetailInfo,
 * which opens EventsDetailActivity.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.EventsDetailActivity;
import com.raltedex.entity.Events;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

public class BindEventListAdapter extends ArrayAdapter<Events> {
	private final BaseActivity activity;
	private PullToRefreshListView list = null;
	private List<Events> eventlist = null;
	private AsyncImageLoader asyncImageLoader;

	public BindEventListAdapter(Activity activity, List<Events> eventlist,
			PullToRefreshListView list) {
		super(activity, 0, eventlist);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// The activity must be a BaseActivity, or this cast throws in the constructor.
		this.activity = (BaseActivity) activity;
		this.eventlist = eventlist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Inflated without a parent; when a row is reused instead, all text, visibility and the
		// click listener below are reset for the new position.
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.event_list_item, null);
		}
		Events events = eventlist.get(position);

		// Captured as final so the click listener built for this row keeps the id of the event
		// bound here.
		final int event_id = events.getId();

		TextView textView = (TextView) rowView.findViewById(R.id.event_title);
		textView.setText(events.getName());

		TextView event_brief = (TextView) rowView.findViewById(R.id.event_brief);
		event_brief.setText(events.getBrief());

		TextView event_time = (TextView) rowView.findViewById(R.id.event_time);
		event_time.setText(events.getDate_time());

		TextView distance = (TextView) rowView.findViewById(R.id.distance);
		// Zero hides the field, 5000 or more shows the fixed over-5-km text, and smaller values
		// print the number with the 米 suffix, so 800 gives 距离: 800米. Both shown branches set
		// VISIBLE because a recycled row may have been hidden.
		if (events.getDistance() == 0) {
			distance.setVisibility(View.GONE);
		}
		else if(events.getDistance() >= 5000){
			distance.setVisibility(View.VISIBLE);
			distance.setText("距离: "+"大于5公里");			
		}
		else {
			distance.setVisibility(View.VISIBLE);
			distance.setText("距离: "+events.getDistance()+"米");
		}
		
		TextView event_addr = (TextView) rowView.findViewById(R.id.event_addr);
		event_addr.setText("地址: "+events.getAddress());

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetailInfo(event_id);
			}
		});

		return rowView;
	}

	/**
	 * The id goes under the event_id extra as an int.
	 */
	public void showDetailInfo(int event_id) {
		Intent itemintent = new Intent();
		itemintent.putExtra("event_id", event_id);
		itemintent.setClass(activity, EventsDetailActivity.class);
		activity.startActivity(itemintent);
	}

}
