/*
 * Opens the address passed in the intent's url extra inside this screen's WebView.
 */
package com.raltedex.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltedex.o2o.xike.R;

// 外链H5页
public class HomeHeadURLActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_url);
		WebView web = (WebView) findViewById(R.id.webview);
		// A WebViewClient keeps followed links loading in this WebView instead of handing them to
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
