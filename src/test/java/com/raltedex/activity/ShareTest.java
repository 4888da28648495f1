/*
 * Exercises the share lists: ShareList orders by hot and ShareListNew by date. Thumbnails open
 * ShareListDetails with the visible share ids, and a drag on the scroll area pages forward or
 * reloads. Gallery adverts open the coupon list or a choice dialog. tapThumb reads the started
 * intent, drag fakes a touch gesture and settles, and thumbs counts the children of the thumbnail
 * list.
 */
package com.raltedex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.raltedex.o2o.xike.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {
	/** Taps thumbnail i; returns the share ids passed on, then Tag and ID. */
	private List<String> tapThumb(BaseActivity s, int i) {
		((ViewGroup) find(s, R.id.thumbs_list)).getChildAt(i).performClick();
		Intent n = next();
		assertEquals(ShareListDetails.class.getName(), n.getComponent().getClassName());
		List<String> l = n.getStringArrayListExtra("sharelistitemSize");
		// Tag and ID are joined as "Tag/ID" at the end, so one list comparison covers all three
		// extras; for example, thumb 2 of the hot list gives "6/2".
		l.add(n.getIntExtra("Tag", 0) + "/" + n.getIntExtra("ID", -1));
		return l;
	}

	private void drag(BaseActivity s, int dy) {
		View rv = find(s, R.id.trymyRV);
		// The scroll view is moved to the top for a pull down and to the bottom for a pull up, so
		// the gesture begins at the end it needs.
		find(s, R.id.trymySv).scrollTo(0, dy > 0 ? 0 : 99999);
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10, a == MotionEvent.ACTION_DOWN ? 300 : 300 + dy, 0));
		settle(s);
	}

	private static int thumbs(BaseActivity s) {
		return ((ViewGroup) find(s, R.id.thumbs_list)).getChildCount();
	}

	@Test
	public void hotAndNew() {
		ShareList s = start(ShareList.class);
		assertEquals(4, ((Gallery) find(s, R.id.gallery_share)).getAdapter().getCount());
		// The hot list passes ids 4, 10, 6, 8, 2 with tag 6 and ID 2, while the new list passes 12
		// down to 8 with tag 12 and ID 0.
		assertEquals(Arrays.asList("4", "10", "6", "8", "2", "6/2"), tapThumb(s, 2));
		find(s, R.id.closeGallery).performClick();
		assertEquals(View.GONE, find(s, R.id.closeFrameGary).getVisibility());
		assertEquals(View.GONE, find(s, R.id.page_share).getVisibility());
		assertEquals(Arrays.asList("12", "11", "10", "9", "8", "12/0"), tapThumb(start(ShareListNew.class), 0));
	}

	@Test
	public void paging() {
		ShareList s = start(ShareList.class);
		// Each upward drag adds up to five thumbnails: 5 become 10, then 12 when only two remain.
		// A further pull toasts the last page, and a pull down resets to the first five.
		drag(s, -200);
		assertEquals(10, thumbs(s));
		assertEquals("12", tapThumb(s, 5).get(5));
		drag(s, -200);
		assertEquals(12, thumbs(s));
		drag(s, -200);
		assertEquals("已经是最后一页", toast());
		assertEquals(12, thumbs(s));
		drag(s, 200);
		assertEquals(5, thumbs(s));
	}

	@Test
	public void loadErrors() throws Exception {
		for (Class<? extends BaseActivity> c : Arrays.asList(ShareList.class, ShareListNew.class)) {
			BaseActivity s = start(c);
			// With an "x" reply, the failed load leaves the footer at its load-more text. One
			// served item then shows one thumbnail, and server.url() is served again before the
			// next class in the loop.
			serve(replying("x"));
			drag(s, -200);
			assertEquals("上拉加载更多", ((TextView) find(s, R.id.tryrefresh_footer_text)).getText().toString());
			serve(replying("{\"item\":[{\"share_id\":7}],\"page\":{\"page\":1,\"page_total\":1}}"));
			assertEquals(1, thumbs(start(c)));
			serve(server.url());
		}
		ShadowToast.reset();
		serve(replying("{}"));
		start(ShareListNew.class);
		assertEquals("处理过程发生错误!", toast());
	}

	@Test
	public void closedRightAfterAGallerySelection() throws Exception {
		ActivityController<ShareList> c = Robolectric.buildActivity(ShareList.class).setup();
		settle(c.get());
		Gallery g = find(c.get(), R.id.gallery_share);
		// Selects advert 1 and destroys the activity at once. Waiting and idling the main looper
		// lets anything scheduled by the selection run afterwards; the test has no assertion and
		// passes if nothing throws.
		g.getOnItemSelectedListener().onItemSelected(g, null, 1, 1);
		c.pause().stop().destroy();
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backKeyGoesHome() {
		MineActivity other = start(MineActivity.class);
		ShareListNew s = start(ShareListNew.class);
		// Back opens HomeActivity and finishes both this screen and the MineActivity opened before
		// it.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(other.isFinishing());
		assertTrue(s.isFinishing());
	}

	@Test
	public void advertTaps() {
		for (Class<? extends BaseActivity> c : Arrays.asList(ShareList.class, ShareListNew.class)) {
			BaseActivity s = start(c);
			Gallery g = find(s, R.id.gallery_share);
			// Advert 3 opens DaijinListActivity. Advert 1 shows a dialog whose first item opens
			// the discount with yh_id "1".
			g.performItemClick(null, 3, 0);
			assertEquals(DaijinListActivity.class.getName(), next().getComponent().getClassName());
			g.performItemClick(null, 1, 0);
			settle(s);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("知味观9折", shadowOf(d).getItems()[0]);
			shadowOf(d).clickOnItem(0);
			assertEquals("1", next().getStringExtra("yh_id"));
		}
	}
}
