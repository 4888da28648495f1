/*
 * Tests of the home screen against the stub server: the image carousel and its dots, the list
 * rows, the login area, the tab bar, a coupon dialog opened from the carousel, swipes, refresh,
 * and the empty, bad-reply and unreachable cases. Most checks read the next started intent or the
 * latest toast or dialog rather than the screen's fields.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.o2o.xike.R;
import com.raltedex.utils.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
	/**
	 * Expected home list rows, each the visible texts of one row joined by |.
	 */
	static final List<String> ROWS = Arrays.asList("西湖美食节|百家名店齐聚", "周末看电影|影票五折", "春季新品|数码上新",
			"亲子户外|报名中", "咖啡地图|十家好店");

	private static ViewGroup group(HomeActivity h, int id) {
		return find(h, id);
	}

	private static void tap(HomeActivity h, int i) {
		// A bare ACTION_DOWN on carousel child i; per the tests, two such taps close together open
		// that item.
		group(h, R.id.viewFlipper).getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private static int dot(HomeActivity h, int i) {
		// Resource id the dot's drawable was created from, which tells the selected dot from the
		// others.
		return shadowOf(((ImageView) group(h, R.id.head_image_selected).getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static void swipe(HomeActivity h, float x) {
		// Press at x 200 and release at x: releasing to the left moves to the next image, to the
		// right to the previous one.
		h.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 0, 0));
		h.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
	}

	@Test
	public void home() {
		HomeActivity h = start(HomeActivity.class);
		// Four carousel images from the stub data, each with its own dot, the first selected.
		assertEquals(4, group(h, R.id.viewFlipper).getChildCount());
		assertEquals(4, group(h, R.id.head_image_selected).getChildCount());
		assertEquals(R.drawable.select, dot(h, 0));
		assertEquals(ROWS, rows(find(h, R.id.list)));
		assertEquals(View.VISIBLE, find(h, R.id.indexLogo).getVisibility());
		assertEquals(View.VISIBLE, find(h, R.id.user_login).getVisibility());
		assertEquals(View.GONE, find(h, R.id.user_info).getVisibility());
		find(h, R.id.login_btn).performClick();
		assertEquals(MineActivity.class.getName(), next().getComponent().getClassName());
		find(h, R.id.zhuCe_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
		// Logging in and resuming swaps the login buttons for the user box showing the email.
		login();
		h.onResume();
		assertEquals(View.GONE, find(h, R.id.user_login).getVisibility());
		assertEquals("demo@xike.com", ((TextView) find(h, R.id.user_name)).getText().toString());
		find(h, R.id.user_info).performClick();
		assertEquals(MineInformationActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void tabBar() {
		HomeActivity h = start(HomeActivity.class);
		assertTrue(find(h, R.id.tab_home).isSelected());
		assertFalse(find(h, R.id.tab_nearbydiscount).isSelected());
		find(h, R.id.tab_home).performClick();
		// Tapping the tab already shown opens nothing.
		assertNull(next());
		find(h, R.id.tab_nearbydiscount).performClick();
		assertEquals(NearbyDiscountActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void couponDialog() {
		HomeActivity h = start(HomeActivity.class);
		// Carousel item 1 lists coupons; picking the second passes yh_id 2 to the next screen.
		tap(h, 1);
		tap(h, 1);
		settle(h);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("知味观9折", "星巴克买一送一", "影城立减10元", "美发8折", "知味观满减"),
				Arrays.asList(shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(1);
		assertEquals("2", next().getStringExtra("yh_id"));
	}

	@Test
	public void carouselTapsWithin700ms() throws Exception {
		HomeActivity h = start(HomeActivity.class);
		tap(h, 2);
		tap(h, 2);
		// Two immediate taps open the item; taps 800 ms apart do not, but the later one starts a
		// new pair, so the third tap opens.
		assertEquals(GoodsListActivity.class.getName(), next().getComponent().getClassName());
		tap(h, 3);
		Thread.sleep(800);
		tap(h, 3);
		assertNull(next());
		tap(h, 3);
		assertEquals(NewsShowActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void swipeMovesDot() {
		HomeActivity h = start(HomeActivity.class);
		// A left swipe from 0 selects 1; two right swipes then go 1, 0, 3, wrapping to the last
		// image.
		swipe(h, 100);
		assertEquals(R.drawable.select, dot(h, 1));
		assertEquals(R.drawable.dot_selected, dot(h, 0));
		swipe(h, 300);
		swipe(h, 300);
		assertEquals(R.drawable.select, dot(h, 3));
		((PullToRefreshListView) find(h, R.id.list)).reLoad();
		// After a refresh a left swipe selects 1 again, so refreshing returns the carousel to the
		// first image.
		settle(h);
		swipe(h, 100);
		assertEquals(R.drawable.select, dot(h, 1));
	}

	@Test
	public void emptyAndUnreachable() throws Exception {
		// City 9 has no data in the stub server, which shows the empty picture and a toast.
		app.setCurCityId(9);
		HomeActivity h = start(HomeActivity.class);
		assertEquals(View.VISIBLE, find(h, R.id.youhui_empty_pic).getVisibility());
		assertEquals("没有数据", toast());
		serve(replying("{}"));
		start(HomeActivity.class);
		assertEquals("处理过程发生错误!", toast());
		// Binding and then closing a socket leaves a local port with nothing listening, so
		// requests to it fail to connect.
		ServerSocket s = new ServerSocket(0);
		s.close();
		String dead = "http://127.0.0.1:" + s.getLocalPort();
		app.getConfig().setProperty("server_url", dead + "/server");
		app.getConfig().setProperty("index_logo", dead + "/img/ff9900.png");
		h = start(HomeActivity.class);
		assertEquals("处理过程发生错误!", toast());
		// With the logo unreachable its view is hidden, and the refresh header is back to its idle
		// text after the failed load.
		assertEquals(View.GONE, find(h, R.id.indexLogo).getVisibility());
		assertEquals("下拉刷新", header(find(h, R.id.list)));
	}

	@Test
	public void pullToRefresh() {
		HomeActivity h = start(HomeActivity.class);
		PullToRefreshListView l = find(h, R.id.list);
		l.reLoad();
		settle(h);
		assertEquals(ROWS, rows(l));
	}
}
