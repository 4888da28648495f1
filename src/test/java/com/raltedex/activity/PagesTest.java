/*
 * Checks the simple pages. News shows a title and loads the HTML body into its WebView, and parcel
 * tracking lists its steps or alerts on an unknown number. The header web page loads the URL it is
 * given.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.raltedex.o2o.xike.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {
	private NewsShowActivity news(String title) {
		return start(NewsShowActivity.class, new Intent().putExtra("title", title).putExtra("content", "<p>正文</p>"));
	}

	private OrderKdActivity kd(String sn) {
		return start(OrderKdActivity.class, new Intent().putExtra("kd_com", "shunfeng").putExtra("kd_sn", sn));
	}

	@Test
	public void newsShowsTitleAndHtml() {
		NewsShowActivity a = news("公告");
		assertEquals("资讯|确定|公告", texts(find(a, android.R.id.content)));
		assertEquals("<p>正文</p>", shadowOf((WebView) find(a, R.id.news_content)).getLastLoadDataWithBaseURL().data);
		find(a, R.id.ok).performClick();
		assertTrue(a.isFinishing());
		// An empty title falls back to the about-us heading in place of the news heading.
		assertEquals("关于我们|确定", texts(find(news(""), android.R.id.content)));
	}

	@Test
	public void parcelRows() {
		// Steps appear newest first, each time followed by its status.
		assertEquals("2024-05-03 10:20|已签收|2024-05-02 18:05|到达杭州中转站|2024-05-01 09:30|深圳已揽件",
				texts(find(kd("SF1001"), R.id.order_kd_list)));
	}

	@Test
	public void unknownParcelAlerts() {
		// SF9 matches no tracking record, so an error dialog appears instead of rows.
		kd("SF9");
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("出错", d.getTitle().toString());
		assertEquals("查询无结果，请检查单号和快递公司", d.getMessage().toString());
	}

	@Test
	public void webPageLoadsUrl() {
		HomeHeadURLActivity a = start(HomeHeadURLActivity.class, new Intent().putExtra("url", "http://h5.xike.com/a"));
		assertEquals("http://h5.xike.com/a", shadowOf((WebView) find(a, R.id.webview)).getLastLoadedUrl());
	}
}
