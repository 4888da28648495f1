/*
 * Shows a list of rows fetched from the server and passes the chosen row to the next screen.
 * onCreate binds rows to a SimpleAdapter. LoadCateTask then builds a request through the
 * overridable putRequest, adds the stored credentials and appends the returned item array to rows
 * on the main thread. A tap turns the row into an Intent through pick, starts it and closes this
 * screen. Subclasses change the title, request and target by overriding getPickTitle, putRequest
 * and pick.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 分类选择: 点击后带 cate_id/cate_name 打开来源列表, 然后关闭
public class CateListActivity extends BaseActivity {
	/**
	 * Shared with the adapter and changed only in onPostExecute on the main thread, where
	 * notifyDataSetChanged follows.
	 */
	private List<FHashMap> rows = new ArrayList<FHashMap>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_list);
		((TextView) findViewById(R.id.pick_title)).setText(getPickTitle());
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.list);
		// FHashMap is a HashMap<String, Object>, so rows fit SimpleAdapter directly; each row
		// shows its name value.
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(pick(rows.get(position)));
				finish();
			}
		});
		new LoadCateTask().execute();
	}

	/**
	 * Hook for subclasses; QuanListActivity returns its own title.
	 */
	protected String getPickTitle() {
		return "选择分类";
	}

	/**
	 * Runs on the background thread before the credentials are added, so overrides only need to
	 * put request-specific keys.
	 */
	protected void putRequest(JSONObject req) throws JSONException {
		req.put("act", "catelist");
		req.put("cate_type", getIntent().getIntExtra("cate_type", 0));
	}

	// 打开来源列表: type 1 商品, type 2 优惠券, 否则 cate_type 1 商城商品, 2 活动
	protected Intent pick(FHashMap cate) {
		Intent in = getIntent(), intent = new Intent();
		// Example: type 2 with cate_pid 5 opens YouhuiListActivity carrying cate_pid 5; type 0
		// with cate_type 1 opens ECShopActivity.
		int type = in.getIntExtra("type", 0);
		if (type == 1) {
			intent.setClass(this, GoodsListActivity.class);
		} else if (type == 2) {
			intent.setClass(this, YouhuiListActivity.class);
			intent.putExtra("cate_pid", in.getIntExtra("cate_pid", 0));
		} else {
			intent.setClass(this, in.getIntExtra("cate_type", 0) == 1 ? ECShopActivity.class : EventsActivity.class);
		}
		// The id is parsed from its string form, so tapping a row without a numeric id throws
		// here.
		intent.putExtra("cate_id", Integer.parseInt(cate.get("id").toString()));
		intent.putExtra("cate_name", cate.get("name").toString());
		return intent;
	}

	class LoadCateTask extends AsyncTask<String, Void, List<FHashMap>> {
		@Override
		protected void onPreExecute() {
			try {
				// currentTask is null on the first run; the empty catch absorbs that so the new
				// task still starts.
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
		}

		@Override
		protected List<FHashMap> doInBackground(String... params) {
			try {
				JSONObject req = new JSONObject();
				putRequest(req);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				return JSONReader.jsonToList(json.getJSONArray("item"));
			} catch (Exception e) {
				// Any network, parse or missing-key failure becomes null, which onPostExecute
				// reports with a toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<FHashMap> result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
			} else {
				rows.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
