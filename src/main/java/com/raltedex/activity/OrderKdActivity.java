/*
 * Shows the tracking history of a shipment whose number and carrier code arrive as the "kd_sn" and
 * "kd_com" Intent extras. onCreate starts MyOrderKdTask, which cancels any running task, shows a
 * loading dialog and queries a tracking service with both values in the query string. On status 1
 * the "data" array becomes a list of maps, which the UI thread inflates through BindOrderKdAdapter
 * into a plain LinearLayout. On failure an alert shows the response's message, or a default text.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raltedex.adapter.BindOrderKdAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONObject;

public class OrderKdActivity extends BaseActivity {

	private String kd_sn;
	private String kd_com;
	private List<FHashMap> data_list;	
	private LinearLayout order_kd_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_kd);

		Intent intent = getIntent();
		kd_sn = intent.getExtras().getString("kd_sn");
		kd_com = intent.getExtras().getString("kd_com");
		

		order_kd_list = (LinearLayout) findViewById(R.id.order_kd_list);
		
		new MyOrderKdTask().execute();
		
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}
	
	

	class MyOrderKdTask extends AsyncTask<Void, Integer, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;

		private JSONObject objResp;

		// 信息
		private String info;

		@Override
		protected void onPreExecute() {
			try {
				// Stops any earlier task; when currentTask is null, the thrown exception is
				// ignored.
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			dialog = new RaltedexMessage(OrderKdActivity.this).showLoading("正在获取快递单数据,请稍后...");
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String server_url = "http://api.kuaidi100.com/api?id=YOUR_KUAIDI100_KEY&com="+kd_com+"&nu="+kd_sn+"&show=0&muti=1"; 

				objResp = JSONReader.readJSON(getApplicationContext(),server_url,"",0,2,false);

				// 如果有返回
				if (objResp != null) {
					info = objResp.getString("message");

					int status = objResp.getInt("status");
	
					// Only status 1 counts as success; every other status, a null response or any
					// exception ends in the error alert.
					if (status == 1) {
						
						data_list = JSONReader.jsonToList(objResp
								.getJSONArray("data"));
				
						
						return STATE_FINISH;
						
					} else {
						return STATE_ERROR;
					
					}
				} else {
				
					return STATE_ERROR;
				}
			} catch (Exception e) {
				// 捕获一切异常
				handleException(e);
				// 将捕获的异常在logcat控制台输出
				e.printStackTrace();
				return STATE_ERROR;
			}
		}

		
		/**
		 * 返回值相当于doInBackground的status.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			try {
				dialog.dismiss();
				if(result==STATE_FINISH){					
					BindOrderKdAdapter order_list_adapter = new BindOrderKdAdapter(OrderKdActivity.this, data_list);					
					// Clears earlier rows, then builds every row at once and adds it in order,
					// because a LinearLayout does not recycle views the way a list would.
					order_kd_list.removeAllViewsInLayout();
					for (int i = 0; i < order_list_adapter.getCount(); i++) {
						View v = order_list_adapter.getView(i, null, null);
						order_kd_list.addView(v, i);
					}
				}else{
				// info is still null when the request failed before "message" was read; that case
				// and an empty message both fall back to the default text.
				if ("".equalsIgnoreCase(info) || info == null) {
					info = "数据处理异常,请稍后重试.";
				}
				new RaltedexMessage(OrderKdActivity.this).alert("出错", info);
				}
			} catch (Exception e) {
		
			}
		}
	}
	

}
