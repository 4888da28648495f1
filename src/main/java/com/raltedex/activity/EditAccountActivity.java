/*
 * Lets the signed-in user change their password. The button handler reads the old, new and
 * confirmation fields into instance fields and checks them locally. Only if the checks pass does
 * it start EditAccountTask, which sends an "editaccount" request with the stored email, the old
 * password and the new one. On status 1 the task stores the account details the server returns in
 * raltedexApp and closes the screen. Any other status shows the server's message.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.network.NetworkManager;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.RaltedexMessage;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class EditAccountActivity extends BaseActivity {
	
	public static final String TAG = "EditAccountActivity"; 
	private String user_password;
	private String new_user_password;
	private String cfm_user_password;
	
	private String error_message;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editaccount);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) EditAccountActivity.this.findViewById(R.id.user_email)).setText(raltedexApp.getUser_name());
		Button upd_btn = (Button) findViewById(R.id.upd_btn);
		upd_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The values are kept in fields because the task reads them later on its
				// background thread.
				user_password= ((EditText) EditAccountActivity.this.findViewById(R.id.user_password)).getText().toString();
				new_user_password= ((EditText) EditAccountActivity.this.findViewById(R.id.new_user_password)).getText().toString();
				cfm_user_password= ((EditText) EditAccountActivity.this.findViewById(R.id.cfm_user_password)).getText().toString();
				// The checks run in order: an empty old password is reported first, and then the
				// new password and its confirmation must match exactly, including case.
				if (user_password.equals("")) {
					new RaltedexMessage(EditAccountActivity.this).alert("提示", "请输入原始密码");
				}
				else if (new_user_password.equals(cfm_user_password)==false)
				{
					new RaltedexMessage(EditAccountActivity.this).alert("提示", "密码输入不一致");
				}else
				{
					new EditAccountTask().execute();
				}
			}
		});
	}

	public class EditAccountTask extends AsyncTask<String, Void, Integer> {
		private BindYouhuiListAdapter2 adapter;
		private Dialog dialog;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FAIL = -1;
		private static final int STATE_FINISH = 1;

		/**
		 * Asks the previously recorded task to cancel before recording this one; the loading
		 * dialog is created only when a network connection exists, which is why onPostExecute
		 * checks it for null.
		 */
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
			if (NetworkManager.isNetworkConnected(getApplicationContext())) {
				dialog = new RaltedexMessage(EditAccountActivity.this).showLoading("正在提交数据......");
			}
		}

		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();

			Integer result = STATE_FINISH;

			try {
				req.put("act", "editaccount");
				req.put("new_password",new_user_password);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", user_password);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				if (json == null) {
					result = STATE_ERROR;
				} else {
					// Status 1 is the only success; the returned user record replaces the stored
					// one, and uid and is_account are parsed from strings, so a non-numeric value
					// throws and becomes STATE_ERROR.
					int status = json.getInt("status");

					switch (status) {
					case 1:
						raltedexApp.setUserInfo(Integer.parseInt(json.getString("uid")), json.getString("user_name"),json.getString("password"),Integer.parseInt(json.getString("is_account")));
						break;
					// Any other status keeps the server's message so that onPostExecute can show
					// it on the UI thread.
					default:
						error_message = json.getString("message");
						result = STATE_FAIL;
						break;
					}
				}
			} catch (Exception e) {
				// Network failures, missing fields and parse errors all end as STATE_ERROR.
				result = STATE_ERROR;
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) dialog.dismiss();
				if (result == null) {
					Toast.makeText(EditAccountActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					// On success the toast is shown and then the screen closes.
					case STATE_FINISH:

						Toast.makeText(EditAccountActivity.this.getApplicationContext(), "密码更新成功", Toast.LENGTH_LONG).show();
						finish();
						break;
					case STATE_ERROR:
						Toast.makeText(EditAccountActivity.this.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						break;
					case STATE_FAIL:
						Toast.makeText(EditAccountActivity.this.getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
