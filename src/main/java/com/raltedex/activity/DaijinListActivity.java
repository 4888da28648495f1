/*
 * Shows a paged, pull-to-refresh list of vouchers for the current city and location, under the
 * home tab. A refresh clears goodslist and resets the list to page 1 with no known total. A page
 * change just loads again, and the request reads the page number from the list itself. Each
 * LoadDaijinTask appends its page, records page_total from the response and tells the list whether
 * loading succeeded, so pages build up in one list.
 */
package com.raltedex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindDaijinListAdapter;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DaijinListActivity extends TabBaseActivity {
	private PullToRefreshListView list;
	private List<Goods> goodslist = new ArrayList<Goods>();
	private BindDaijinListAdapter adapter;
	private View empty_pic, empty_txt;
	/**
	 * Written in doInBackground and handed to the list in onPostExecute.
	 */
	private int page_total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		// Must be set before initToolBar, which reads it to mark the home tab selected and to
		// ignore taps on it.
		tab_btn_index = R.id.tab_home;
		super.initToolBar();
		empty_pic = findViewById(R.id.goods_empty_pic);
		empty_txt = findViewById(R.id.goods_empty_txt);
		empty_pic.setVisibility(View.GONE);
		empty_txt.setVisibility(View.GONE);
		((TextView) findViewById(R.id.cate_title)).setText("代金券");
		findViewById(R.id.classify_button).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list = (PullToRefreshListView) findViewById(R.id.list);
		adapter = new BindDaijinListAdapter(this, goodslist, list);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				goodslist.clear();
				adapter.notifyDataSetChanged();
				// A total of 0 and an index of 1 make the next request ask for the first page.
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadDaijinTask().execute();
			}

			public void onPageChanging(Integer pageIndex) {
				new LoadDaijinTask().execute();
			}
		});
		list.setAdapter(adapter);
		// Called last, after the refresh listener and the adapter are attached.
		list.reLoad();
	}

	class LoadDaijinTask extends AsyncTask<String, Void, List<Goods>> {
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
		}

		@Override
		protected List<Goods> doInBackground(String... params) {
			try {
				JSONObject req = new JSONObject();
				req.put("act", "daijinlist");
				req.put("city_id", raltedexApp.getCurCityId());
				// Uses whatever page index the list holds when the request is built; after a
				// refresh that is 1.
				req.put("page", list.getCurrentPageIndex());
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("m_latitude", raltedexApp.latitude);
				req.put("m_longitude", raltedexApp.longitude);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				page_total = json.getJSONObject("page").getInt("page_total");
				return JSONReader.jsonToListGoods(json.getJSONArray("item"));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Goods> result) {
			if (result == null) {
				Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
				// On failure, rows and page_total are left as they were and the list is told the
				// load failed.
				list.onRefreshComplete(false);
				return;
			}
			goodslist.addAll(result);
			// Checks the whole accumulated list, not just this page, so an empty later page keeps
			// earlier rows on screen; the empty picture and text appear only when there are zero
			// rows in total.
			boolean empty = goodslist.size() == 0;
			empty_pic.setVisibility(empty ? View.VISIBLE : View.GONE);
			empty_txt.setVisibility(empty ? View.VISIBLE : View.GONE);
			list.setVisibility(empty ? View.GONE : View.VISIBLE);
			adapter.notifyDataSetChanged();
			list.setTotalPage(page_total);
			list.onRefreshComplete(true);
		}
	}
}
