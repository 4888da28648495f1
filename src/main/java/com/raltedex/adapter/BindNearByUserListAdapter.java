/*
 * Renders nearby users: each row shows the avatar through AsyncImageLoader, the user name, and the
 * distance text from BindYouhuiListAdapter2.showDistance. A row is inflated only when no recycled
 * view is offered, and it is fully refilled every time.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.entity.NearByUser;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

// 附近的用户列表适配器
public class BindNearByUserListAdapter extends ArrayAdapter<NearByUser> {
	public double latitude = 0;
	public double longitude = 0;
	private PullToRefreshListView list;
	private AsyncImageLoader asyncImageLoader;
	private final Activity activity;

	public BindNearByUserListAdapter(Activity activity, List<NearByUser> users,
			PullToRefreshListView list) {
		// Layout id 0 is unused, since getView inflates nearby_user_item itself.
		super(activity, 0, users);
		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.nearby_user_item, null);
		}
		NearByUser user = getItem(position);
		asyncImageLoader.showImage((ImageView) rowView.findViewById(R.id.user_avatar), user.getAvatar(), list);
		((TextView) rowView.findViewById(R.id.user_name)).setText(user.getUser_name());
		// A distance of 0 hides the field; 6200 shows the over-5-km text.
		BindYouhuiListAdapter2.showDistance((TextView) rowView.findViewById(R.id.distance), user.getDistance());
		return rowView;
	}
}
