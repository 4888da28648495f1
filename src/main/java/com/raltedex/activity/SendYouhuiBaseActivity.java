/*
 * A tab screen that can fetch the first page of coupons for the current city and show their titles
 * in a dialog; choosing one opens YouhuiDetailActivity with that coupon's yh_id. The load runs as
 * a LoadYouhuiTask that cancels any earlier currentTask. On failure it shows the net_error string
 * instead of the dialog.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raltedex.entity.Youhui;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONObject;

// 可弹出优惠券对话框的页签界面
public class SendYouhuiBaseActivity extends TabBaseActivity {

	/**
	 * Re-runs initToolBar after changing the index, so the selected tab and the click rules follow
	 * the new value.
	 */
	public void setTab_btm_index(int id) {
		tab_btn_index = id;
		initToolBar();
	}

	// 当前城市的优惠券列表, 点击打开优惠详情
	public void openYouhuiDialog() {
		new LoadYouhuiTask().execute();
	}

	class LoadYouhuiTask extends AsyncTask<Void, Void, List<Youhui>> {
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		@Override
		protected List<Youhui> doInBackground(Void... params) {
			try {
				JSONObject req = new JSONObject();
				req.put("act", "youhuilist");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("cur_city_id", raltedexApp.getCurCityId());
				// Always page 1, so the dialog lists only the first page the server returns.
				req.put("page", 1);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				return JSONReader.jsonToListYouhui(json.getJSONArray("item"));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(final List<Youhui> list) {
			if (list == null) {
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				return;
			}
			// Titles keep the list's order, so the dialog's which index picks the matching coupon
			// from list. An empty result shows a dialog with no items.
			String[] titles = new String[list.size()];
			for (int i = 0; i < titles.length; i++)
				titles[i] = list.get(i).getTitle();
			new AlertDialog.Builder(SendYouhuiBaseActivity.this).setTitle("优惠券").setItems(titles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(SendYouhuiBaseActivity.this, YouhuiDetailActivity.class);
					intent.putExtra("yh_id", list.get(which).getYh_id());
					startActivity(intent);
				}
			}).setNegativeButton("取消", null).show();
		}
	}
}
