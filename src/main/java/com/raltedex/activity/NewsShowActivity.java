/*
 * Displays a news item passed in the launching Intent. The "title" extra fills the title view, and
 * the "content" extra is rendered as HTML in a WebView; the ok view closes the screen.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltedex.o2o.xike.R;

public class NewsShowActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_show);
		TextView okbtn = (TextView) findViewById(R.id.ok);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();     
		String title = intent.getExtras().getString("title");    
		String content = intent.getExtras().getString("content");
	
		// An empty title hides the title view and relabels the title bar with fixed text. Both
		// extras must be present, since a null title would throw on equals.
		if(title.equals("")){		
			findViewById(R.id.news_title).setVisibility(View.GONE);
			((TextView) findViewById(R.id.news_title_bar)).setText("关于我们");
		}else{			
			findViewById(R.id.news_title).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.news_title)).setText(title);
		}
		WebView wView = (WebView) findViewById(R.id.news_content);
		// With a null base URL, relative links and resources inside the HTML have nothing to
		// resolve against.
		wView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

}
