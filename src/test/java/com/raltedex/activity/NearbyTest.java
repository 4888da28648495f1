/*
 * Drives the nearby screens end to end against served data. NearbyDiscountActivity switches
 * between discounts, group buys, coupons, events and merchants through the tag row under its
 * title, and it takes map bounds back from NearbyDiscountMapActivity. NearbyUserActivity lists
 * users. Helpers read the list rows as one string and the visibility of views as letters, and each
 * tag tap is followed by settle before the list is read.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.o2o.xike.R;
import com.raltedex.utils.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends AppTestBase {
	private static String list(BaseActivity a) {
		return rows((ListView) find(a, R.id.list)).toString();
	}

	private void tag(NearbyDiscountActivity a, int i) {
		((LinearLayout) find(a, R.id.listItems)).getChildAt(i).performClick();
		settle(a);
	}

	/**
	 * Gives one letter per id, in order: V when visible and G for anything else, so INVISIBLE also
	 * reads G; "VG" means the first view is shown and the second is not.
	 */
	private static String vis(BaseActivity a, int... ids) {
		String s = "";
		for (int id : ids) s += find(a, id).getVisibility() == View.VISIBLE ? "V" : "G";
		return s;
	}

	@Test
	public void menuSwitchesKinds() {
		NearbyDiscountActivity a = start(NearbyDiscountActivity.class);
		String y = list(a);
		assertEquals("[知味观9折|全场九折|湖滨路1号|2087米, 星巴克买一送一|限中杯|平海路8号|1637米, 影城立减10元|每周二|延安路98号|1574米, "
				+ "美发8折|剪烫染|江南大道|大于5公里, 知味观满减|满200减30|湖滨路1号|2087米]", y);
		TextView t = find(a, R.id.IndexText);
		// The title text toggles the tag row: the first click shows both the scroll view and the
		// tags, and the second click hides both.
		t.performClick();
		assertEquals("VV", vis(a, R.id.scrollviewgone, R.id.listItems));
		t.performClick();
		assertEquals("GG", vis(a, R.id.scrollviewgone, R.id.listItems));
		// Tag index 1 gives group buys, 2 coupons and 3 events. Index 4 gives merchants and also
		// retitles the title text. Index 0 brings back the first discount list exactly as captured
		// in y.
		tag(a, 1);
		assertEquals("[西湖醋鱼套餐|双人餐|¥88|¥128|2087米|湖滨路1号, 咖啡双人券|拿铁两杯|¥45|¥60|1637米|平海路8号, 电影票|2D通兑|¥35|¥80|1574米|延安路98号, "
				+ "美甲套餐|单色美甲|¥59|¥99|2989米|文三路5号, 小笼包|一笼八只|¥18|¥25|2087米|湖滨路1号]", list(a));
		tag(a, 2);
		assertEquals("[知味观50元券|¥40|¥50|150|2087米|湖滨路1号, 影城30元券|¥25|¥30|88|1574米|延安路98号]", list(a));
		tag(a, 3);
		assertEquals("[西湖夜跑|五公里|2024-06-01 19:00|距离: 1643米|地址: 断桥, 咖啡品鉴会|手冲入门|2024-06-02 14:00|距离: 1637米|地址: 平海路8号, "
				+ "电影沙龙|导演见面|2024-06-08 15:00|距离: 1574米|地址: 延安路98号]", list(a));
		tag(a, 4);
		assertEquals("附近的商家", t.getText().toString());
		assertEquals("[知味观|湖滨路1号|0571-1001|2087米, 星巴克湖滨店|平海路8号|0571-1002|1637米, 银泰影城|延安路98号|0571-1003|1574米]", list(a));
		tag(a, 0);
		assertEquals(y, list(a));
	}

	@Test
	public void mapResultSetsBounds() {
		NearbyDiscountActivity a = start(NearbyDiscountActivity.class);
		// next_btn opens the map for a result with request code 1, and its intent is reused to
		// start the map activity directly.
		find(a, R.id.next_btn).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		NearbyDiscountMapActivity m = start(NearbyDiscountMapActivity.class, r.intent);
		assertEquals("地图|30.2741|120.1551|杭州市西湖区|确定", texts(find(m, android.R.id.content)));
		((TextView) find(m, R.id.latitude)).setText("1");
		((TextView) find(m, R.id.longitude)).setText("2");
		((TextView) find(m, R.id.address)).setText("远处");
		find(m, R.id.ok_btn).performClick();
		assertTrue(m.isFinishing());
		assertEquals(1, shadowOf(m).getResultCode());
		Intent d = shadowOf(m).getResultIntent();
		String[] k = {"latitude_top", "latitude_bottom", "longitude_left", "longitude_right"};
		// Entering latitude 1 and longitude 2 yields a box 0.2 on each side (top 1.2, bottom 0.8,
		// left 1.8, right 2.2), plus zoom 15.
		double[] v = {1.2, 0.8, 1.8, 2.2};
		for (int i = 0; i < 4; i++) assertEquals(v[i], d.getDoubleExtra(k[i], 0), 1e-9);
		assertEquals(15, d.getIntExtra("zoom_level", 0));
		// Handing the result back renames the address line. No expected row lies in the box, so
		// the empty picture shows, the list hides and a toast names the kind, first for discounts
		// and then for group buys.
		shadowOf(a).receiveResult(r.intent, 1, d);
		assertEquals("远处", ((TextView) find(a, R.id.addr_text)).getText().toString());
		settle(a);
		assertEquals("VG", vis(a, R.id.youhui_empty_pic, R.id.list));
		assertEquals("没有折扣券", toast());
		tag(a, 1);
		assertEquals("VG", vis(a, R.id.youhui_empty_pic, R.id.list));
		assertEquals("没有团购", toast());
	}

	@Test
	public void nearbyUsers() {
		NearbyUserActivity a = start(NearbyUserActivity.class);
		assertEquals("[demo@xike.com, test@xike.com, 小周]", list(a));
		((PullToRefreshListView) find(a, R.id.list)).reLoad();
		settle(a);
		assertEquals("[demo@xike.com, test@xike.com, 小周]", list(a));
	}

	@Test
	public void loadErrors() throws Exception {
		// A "{}" reply raises the error toast on both screens, while an unparsable "x" reply
		// leaves the list header at its pull-to-refresh text.
		serve(replying("{}"));
		start(NearbyDiscountActivity.class);
		assertEquals("处理过程发生错误!", toast());
		ShadowToast.reset();
		start(NearbyUserActivity.class);
		assertEquals("处理过程发生错误!", toast());
		serve(replying("x"));
		assertEquals("下拉刷新", header(find(start(NearbyDiscountActivity.class), R.id.list)));
	}
}
