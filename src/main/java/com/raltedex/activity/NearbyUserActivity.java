/*
 * Shows a pull-to-refresh list of nearby users fetched from the app's server. onCreate builds a
 * square search box around the app's stored coordinates and puts it into one request object. Every
 * load runs a LoadDataTask with that same object, whether it comes from a refresh, a page change
 * or the direct call at the end of onCreate. The task reads the list's current page index in the
 * background. It then adds the parsed rows to the shared nearbyusers list on the UI thread and
 * sets the list's page total from the response's page info.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindNearByUserListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.NearByUser;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyUserActivity extends TabBaseActivity {
	private ImageView youhui_empty_pic;
	private PullToRefreshListView list;
	private List<NearByUser> nearbyusers;
	private BindNearByUserListAdapter adapter;

	

	/**
	 * Built once in onCreate and shared by every LoadDataTask, each of which overwrites its "page"
	 * key before sending it.
	 */
	private JSONObject req;

	/**
	 * Page metadata from the latest successful response; it is written on the background thread
	 * and read in onPostExecute for "page_total".
	 */
	private FHashMap pageInfo;
	private TextView addr_text;

	/**
	 * Corners of the search box, derived in onCreate from latitude and longitude.
	 */
	double latitude_top = 0.0;
	double latitude_bottom = 0.0;
	double longitude_left = 0.0;
	double longitude_right = 0.0;
	double latitude = 0.0;
	double longitude = 0.0;
	int zoom_level = 15;
	String addr = "";

	int cate_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_user);
		tab_btn_index = R.id.tab_nearbydiscount;
		super.initToolBar();
		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);

		nearbyusers = new ArrayList<NearByUser>();
		list = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new BindNearByUserListAdapter(this, nearbyusers, list);	   
				
		latitude =  raltedexApp.latitude;
		longitude =raltedexApp.longitude;
		zoom_level = 15;
		// The box spans 0.2 degrees each way; for example, latitude 30.0 and longitude 120.0 give
		// top 30.2, bottom 29.8, left 119.8 and right 120.2. These must be set before
		// getJSONJsonObject runs, because req copies the values when it is built.
		latitude_top = latitude + 0.2;
		latitude_bottom = latitude - 0.2;
		longitude_left = longitude - 0.2;
		longitude_right = longitude + 0.2;

		req = getJSONJsonObject();

		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
			
				// Drops the shown rows and resets paging to page 1 with no known total, so the
				// next task fetches the first page again.
				nearbyusers.clear();
				adapter.notifyDataSetChanged();
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadDataTask(req).execute();
			}

			@Override
			public void onPageChanging(Integer pageIndex) {
				// By now the list has moved its current page index, and doInBackground reads that
				// index as the page to request.
				new LoadDataTask(req).execute();
			}
		});
		list.setAdapter(adapter);
		list.reLoad();
	
		 Button btn =  (Button) findViewById(R.id.back_btn);
	     btn.setOnClickListener(new View.OnClickListener() {
    	@Override
		public void onClick(View v) {
    		finish();
		}

		 });
	     new LoadDataTask(req).execute();
	}



	/**
	 * Copies the current city, the stored user name and password, a fixed distance of 2000 and the
	 * box corners; on a JSONException the error is only printed, and the keys set so far are
	 * returned.
	 */
	public JSONObject getJSONJsonObject() {
		JSONObject reqs = new JSONObject();
		try {
			reqs.put("act", "nearbyuser");
			reqs.put("city_id", raltedexApp.getCurCityId());
			reqs.put("email", raltedexApp.getUser_name());
			reqs.put("pwd", raltedexApp.getUser_pwd());
			reqs.put("m_distance", 2000);
			reqs.put("latitude_top", latitude_top);
			reqs.put("latitude_bottom", latitude_bottom);
			reqs.put("longitude_left", longitude_left);
			reqs.put("longitude_right", longitude_right);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqs;
	}

	public class LoadDataTask extends AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;
	
		private Dialog dialog;
		private JSONObject jb;
		private List<NearByUser> rows = new ArrayList<NearByUser>(); // 在 UI 线程加入列表

		public LoadDataTask(JSONObject jsonobject) {
			jb = jsonobject;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the previously started task so only the newest load is current; on the
				// first run currentTask is null, and the resulting exception is swallowed.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Read at run time, so whichever page the list holds when the task starts is the page
			// requested.
			int page = list.getCurrentPageIndex();
			try {
				jb.put("page", page);
				JSONObject resp = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), jb.toString(), true);
				// A null response or any exception, such as a missing "item" array or a malformed
				// row, yields STATE_ERROR; rows parsed before a failure are never shown, because
				// only STATE_FINISH adds them.
				if (resp != null) {
					JSONArray items = resp.getJSONArray("item");
					for (int i = 0; i < items.length(); i++) {
						NearByUser nearbyuser = new NearByUser(items.getJSONObject(i));
						rows.add(nearbyuser);
					}
					pageInfo = JSONReader.jsonToMap((JSONObject) resp.get("page"));
					return STATE_FINISH;
				} else {
					return STATE_ERROR;
				}
			} catch (Exception e) {
				return STATE_ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (result == null) {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
					return;
				}

				switch (result) {
				case STATE_ERROR:
					Toast.makeText(getApplicationContext(), "处理过程发生错误!",
							Toast.LENGTH_LONG).show();
					list.onRefreshComplete(false);
					break;
				case STATE_FINISH:
					// Rows join the shared list here on the UI thread, and the adapter is given
					// the same centre point that the search box was built from.
					nearbyusers.addAll(rows);
					adapter.latitude = latitude;
					adapter.longitude = longitude;
					adapter.notifyDataSetChanged();
					// The total is parsed from its string form; a non-numeric value throws, and
					// the outer catch only prints the exception.
					list.setTotalPage(Integer.valueOf(pageInfo
							.get("page_total").toString()));
					list.onRefreshComplete(true);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
