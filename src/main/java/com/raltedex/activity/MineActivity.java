/*
 * Login screen. The button sends the typed email and password as an act login request. A status of
 * 1 stores the uid, the user name and the returned password on the application, where other
 * screens' requests read them. On success it shows a toast and closes; otherwise it shows the
 * server's message or a generic error and stays open.
 */
package com.raltedex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

// 登录界面
public class MineActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_login);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are read on the main thread at tap time and passed as params 0 and
				// 1.
				new LoginTask().execute(((EditText) findViewById(R.id.login_email)).getText().toString(),
						((EditText) findViewById(R.id.login_pwd)).getText().toString());
			}
		});
	}

	class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}
			currentTask = this;
		}

		// 返回 null 表示登录成功, 否则为提示信息
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject req = new JSONObject();
				req.put("act", "login");
				req.put("email", params[0]);
				req.put("pwd", params[1]);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				// Any status other than 1 returns the server's message text, which becomes the
				// toast.
				if (json.getInt("status") != 1) return json.getString("message");
				// Stores the password the server returns, not the typed one. uid and is_account
				// must be numeric strings; otherwise the catch below returns the generic error.
				raltedexApp.setUserInfo(Integer.parseInt(json.getString("uid")), json.getString("user_name"), json.getString("password"), Integer.parseInt(json.getString("is_account")));
				return null;
			} catch (Exception e) {
				return "处理过程发生错误!";
			}
		}

		@Override
		protected void onPostExecute(String message) {
			Toast.makeText(getApplicationContext(), message == null ? "登录成功" : message, Toast.LENGTH_LONG).show();
			if (message == null) finish();
		}
	}
}
