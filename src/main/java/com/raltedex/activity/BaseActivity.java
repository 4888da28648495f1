/*
 * Base for every screen: it caches the application object and the activity itself as context, and
 * keeps the activity registered with MyActivityManager from onCreate until onDestroy.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.raltedex.RaltedexApplication;
import com.raltedex.utils.MyActivityManager;

// 所有界面的基类
public class BaseActivity extends Activity {
	protected RaltedexApplication raltedexApp;
	protected AsyncTask currentTask; // 正在执行的任务, 下一个任务会取消它
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		raltedexApp = (RaltedexApplication) getApplication();
		mContext = this;
		MyActivityManager.getActivityManage().add(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the entry added in onCreate, so registration follows the activity's lifetime.
		MyActivityManager.getActivityManage().remove(this);
		super.onDestroy();
	}

	// 记录异常 (可在后台线程调用)
	public void handleException(Exception e) {
		// The log tag is the subclass's simple name, for example CateListActivity.
		Log.e(getClass().getSimpleName(), "error", e);
	}
}
