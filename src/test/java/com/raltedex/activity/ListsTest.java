/*
 * Tests of the goods, coupon, voucher, events and category list screens against the stub server.
 * Each starts a screen, possibly with filter extras, reads the rows back as text and checks what
 * tapping a row, a row image or a button opens. Helpers build intents from key/value pairs, take
 * the next started screen, pick rows in picker screens and check that a recycled row's image opens
 * the item now shown in it.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.adapter.BindGoodsListAdapter;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestBase {
	@Test
	public void goodsListShowsCityRowsAndOpens() {
		GoodsListActivity a = start(GoodsListActivity.class);
		// Without extras the goods list covers all categories of the current city.
		assertEquals("全部分类", text(a, R.id.cate_title));
		List<String> r = rows(list(a));
		assertEquals(5, r.size());
		// Row fields in view order: name, brief, price, original price, distance, address.
		assertEquals("西湖醋鱼套餐|双人餐|¥88|¥128|2087米|湖滨路1号", r.get(0));
		tap(a, 1);
		assertEquals("2", opened(GoodsDetailActivity.class).getStringExtra("goods_id"));
		// The image on a row view rebound from the first item to the second opens the second
		// item's goods_id.
		assertEquals("2", reusedRowImageOpens(a));
		find(a, R.id.classify_button).performClick();
		assertEquals(1, opened(CateListActivity.class).getIntExtra("type", 0));
		// The category button opens the picker with type 1 and closes this list.
		assertTrue(a.isFinishing());
	}

	@Test
	public void goodsListFilters() {
		// Filters by category and keyword; the keyword 套餐 leaves one row, and a refresh keeps the
		// filters.
		GoodsListActivity a = start(GoodsListActivity.class, in(GoodsListActivity.class, "cate_id", 1, "cate_name", "美食", "key", "套餐"));
		assertEquals("美食", text(a, R.id.cate_title));
		assertEquals("西湖醋鱼套餐", firsts(a));
		((PullToRefreshListView) list(a)).reLoad();
		settle(a);
		assertEquals("西湖醋鱼套餐", firsts(a));
		a = start(GoodsListActivity.class, in(GoodsListActivity.class, "merchant_id", 1));
		// A merchant's list hides the category button and shows only that merchant's goods.
		assertEquals(GONE, find(a, R.id.classify_button).getVisibility());
		assertEquals("西湖醋鱼套餐,小笼包,片儿川", firsts(a));
	}

	@Test
	public void goodsListPagesUpToPageTotal() {
		GoodsListActivity a = start(GoodsListActivity.class);
		PullToRefreshListView l = find(a, R.id.list);
		// Selecting the last row triggers onScroll paging; the second pass loads no further page,
		// leaving seven rows and page index 2.
		for (int i = 0; i < 2; i++) {
			l.setSelection(l.getCount() - 1);
			settle(a);
		}
		assertEquals("西湖醋鱼套餐,咖啡双人券,电影票,美甲套餐,小笼包,片儿川,农家乐午餐", firsts(a));
		// A far item reads 大于5公里 instead of a distance in metres.
		assertEquals("农家乐午餐|四人桌|¥199|¥299|大于5公里|临安区", rows(l).get(6));
		assertEquals(2, l.getCurrentPageIndex());
	}

	@Test
	public void ecShopListsGoodsAndPicksCategory() {
		ECShopActivity a = start(ECShopActivity.class);
		assertEquals("商品列表", text(a, R.id.cate_title));
		// Shop rows show name, price, original price and a count, with no distance or address.
		assertEquals("[蓝牙耳机|¥299|¥399|38, 充电宝|¥79|¥129|210, 丝巾|¥159|¥259|26, 帆布鞋|¥99|¥169|57]", rows(list(a)).toString());
		assertEquals("12", reusedRowImageOpens(a));
		find(a, R.id.classify_button).performClick();
		assertEquals(1, opened(CateListActivity.class).getIntExtra("cate_type", 0));
	}

	@Test
	public void eventsListShowsRowsAndOpens() {
		EventsActivity a = start(EventsActivity.class);
		List<String> r = rows(list(a));
		assertEquals(4, r.size());
		// Event rows prefix distance and address with labels, and far events read 大于5公里.
		assertEquals("西湖夜跑|五公里|2024-06-01 19:00|距离: 1643米|地址: 断桥", r.get(0));
		assertEquals("山野徒步|十公里|2024-06-09 08:00|距离: 大于5公里|地址: 临安区", r.get(3));
		tap(a, 2);
		// Event ids travel as int extras, unlike the string goods_id and yh_id.
		assertEquals(3, opened(EventsDetailActivity.class).getIntExtra("event_id", 0));
		find(a, R.id.classify_button).performClick();
		assertEquals(2, opened(CateListActivity.class).getIntExtra("cate_type", 0));
	}

	@Test
	public void youhuiListSearchesAndOpens() {
		YouhuiListActivity a = start(YouhuiListActivity.class);
		List<String> r = rows(list(a));
		assertEquals(5, r.size());
		assertEquals("美发8折|剪烫染|江南大道|大于5公里", r.get(3));
		// An unfiltered coupon list names all districts and all categories.
		assertEquals("全部商圈全部分类", text(a, R.id.quan) + text(a, R.id.cate));
		tap(a, 0);
		assertEquals("1", opened(YouhuiDetailActivity.class).getStringExtra("yh_id"));
		((EditText) find(a, R.id.daohan_search_text)).setText("知味观");
		find(a, R.id.daohan_search).performClick();
		settle(a);
		// The search box filters by keyword once the search button is pressed.
		assertEquals("知味观9折,知味观满减", firsts(a));
		find(a, R.id.quan).performClick();
		opened(QuanListActivity.class);
	}

	@Test
	public void youhuiListFilters() {
		// quan_id and cate_id filter the list; cate_pid is passed on to the category picker
		// together with cate_type 0 and type 2.
		YouhuiListActivity a = start(YouhuiListActivity.class, in(YouhuiListActivity.class, "quan_id", 1, "quan_name", "西湖", "cate_id", 1, "cate_name", "美食", "cate_pid", 3));
		assertEquals("西湖美食", text(a, R.id.quan) + text(a, R.id.cate));
		assertEquals("知味观9折,星巴克买一送一,知味观满减", firsts(a));
		find(a, R.id.cate).performClick();
		Intent c = opened(CateListActivity.class);
		assertEquals("0 2 3", c.getIntExtra("cate_type", 9) + " " + c.getIntExtra("type", 0) + " " + c.getIntExtra("cate_pid", 0));
		a = start(YouhuiListActivity.class, in(YouhuiListActivity.class, "merchant_id", 1));
		// A merchant's coupon list hides both the search bar and the filter bar.
		assertEquals(GONE, find(a, R.id.soushuo_layout).getVisibility());
		assertEquals(GONE, find(a, R.id.classif_layout).getVisibility());
		assertEquals("知味观9折,知味观满减", firsts(a));
	}

	@Test
	public void emptyResultShowsEmptyPicture() {
		// A keyword matching nothing hides the list and shows the empty picture and text; the
		// coupon list also shows a toast.
		GoodsListActivity g = start(GoodsListActivity.class, in(GoodsListActivity.class, "key", "无此商品"));
		assertEquals(VISIBLE, find(g, R.id.goods_empty_pic).getVisibility());
		assertEquals(VISIBLE, find(g, R.id.goods_empty_txt).getVisibility());
		assertEquals(GONE, list(g).getVisibility());
		YouhuiListActivity y = start(YouhuiListActivity.class, in(YouhuiListActivity.class, "key", "无此券"));
		assertEquals(VISIBLE, find(y, R.id.youhui_empty_pic).getVisibility());
		assertEquals("没有折扣劵", toast());
	}

	@Test
	public void daijinListShowsCityVouchers() {
		DaijinListActivity a = start(DaijinListActivity.class);
		// Vouchers show name, price, face value, a count, distance and address, and open
		// GoodsDetailActivity with their id.
		assertEquals("[知味观50元券|¥40|¥50|150|2087米|湖滨路1号, 影城30元券|¥25|¥30|88|1574米|延安路98号, 农庄100元券|¥80|¥100|5|大于5公里|临安区]", rows(list(a)).toString());
		tap(a, 1);
		assertEquals("22", opened(GoodsDetailActivity.class).getStringExtra("goods_id"));
		assertEquals("22", reusedRowImageOpens(a));
	}

	@Test
	public void loadErrorsEndTheRefresh() throws Exception {
		// {} is JSON missing the expected keys and gives the error toast; x is not JSON at all.
		// Either way each screen must return its refresh header to idle.
		serve(replying("{}"));
		start(YouhuiListActivity.class);
		assertEquals("处理过程发生错误!", toast());
		serve(replying("x"));
		assertEquals("下拉刷新", header(list(start(YouhuiListActivity.class))));
		assertEquals("下拉刷新", header(list(start(GoodsListActivity.class))));
		assertEquals("下拉刷新", header(list(start(DaijinListActivity.class))));
	}

	@Test
	public void cateListOpensTheListItCameFrom() {
		// Each picker is started with the extras a list would pass it, and the chosen row opens
		// the matching list filtered by that category.
		GoodsListActivity g = pick(CateListActivity.class, "美食,娱乐,丽人", 0, GoodsListActivity.class, "type", 1);
		assertEquals("美食", text(g, R.id.cate_title));
		assertEquals("西湖醋鱼套餐,咖啡双人券,小笼包,片儿川,农家乐午餐", firsts(g));
		YouhuiListActivity y = pick(CateListActivity.class, "美食,娱乐,丽人", 1, YouhuiListActivity.class, "type", 2, "cate_pid", 3);
		// The cate_pid given to the picker is carried into the coupon list it opens.
		assertEquals(3, y.getIntent().getIntExtra("cate_pid", 0));
		assertEquals("娱乐", text(y, R.id.cate));
		assertEquals("影城立减10元", firsts(y));
		ECShopActivity e = pick(CateListActivity.class, "数码,服饰", 1, ECShopActivity.class, "cate_type", 1);
		assertEquals("服饰", text(e, R.id.cate_title));
		assertEquals("丝巾,帆布鞋", firsts(e));
		EventsActivity v = pick(CateListActivity.class, "讲座,户外", 1, EventsActivity.class, "cate_type", 2);
		assertEquals("西湖夜跑,山野徒步", firsts(v));
	}

	@Test
	public void quanListOpensCouponsOfDistrict() {
		// Picking the second district opens coupons for district 2.
		YouhuiListActivity y = pick(QuanListActivity.class, "西湖,上城,滨江", 1, YouhuiListActivity.class);
		assertEquals(2, y.getIntent().getIntExtra("quan_id", 0));
		assertEquals("上城", text(y, R.id.quan));
		assertEquals("影城立减10元", firsts(y));
	}

	@Test
	public void distanceLabelRule() throws Exception {
		// Any started activity serves as the context for the adapter.
		GoodsDetailActivity a = start(GoodsDetailActivity.class);
		List<Goods> g = new ArrayList<Goods>();
		for (int d : new int[] { 4999, 0, 5000 }) {
			// Distances 4999, 0 and 5000 test both sides of 5000 and the zero case, where no label
			// is shown.
			g.add(new Goods(new JSONObject().put("distance", d)));
		}
		BindGoodsListAdapter ad = new BindGoodsListAdapter(a, g, new PullToRefreshListView(a, null));
		View v = null;
		String s = "";
		for (int i = 0; i < 3; i++) {
			// Passing the previous view back exercises the convert-view path, so stale text from
			// the last item would show up in the result.
			v = ad.getView(i, v, null);
			s += texts(v.findViewById(R.id.distance)) + ",";
		}
		assertEquals("4999米,,大于5公里,", s);
	}

	// start a picker, check its rows, tap one: it closes and opens `to`
	private <T extends BaseActivity> T pick(Class<? extends CateListActivity> p, String names, int row, Class<T> to, Object... kv) {
		// Starts picker p with the kv extras, checks its first-column names and clicks one row; p
		// must finish and start the target, which is then started from that intent.
		CateListActivity c = start(p, in(p, kv));
		assertEquals(names, firsts(c));
		ListView l = list(c);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		assertTrue(c.isFinishing());
		return start(to, opened(to));
	}

	// once the first two rows' images are loaded, the first row reused for the second: its image opens the second
	private String reusedRowImageOpens(Activity a) {
		ListView l = list(a);
		// Child 0 is the header; images arrive asynchronously, so wait until both rows have
		// replaced nopic.
		waitFor(() -> loaded(l.getChildAt(1)) && loaded(l.getChildAt(2)));
		View row = l.getChildAt(1);
		// Rebinding row 1's view to adapter position 2 retags it; the click must then follow the
		// new item.
		l.getAdapter().getView(2, row, l);
		row.findViewById(R.id.smallpic).performClick();
		return opened(GoodsDetailActivity.class).getStringExtra("goods_id");
	}

	private static boolean loaded(View row) {
		// nopic is the placeholder shown until the download arrives.
		return shadowOf(((ImageView) row.findViewById(R.id.smallpic)).getDrawable()).getCreatedFromResId() != R.drawable.nopic;
	}

	private Intent in(Class<?> c, Object... kv) {
		Intent i = new Intent(app, c);
		for (int k = 0; k < kv.length; k += 2) {
			// Integer values go in as int extras and anything else is cast to String; kv must have
			// even length.
			if (kv[k + 1] instanceof Integer) {
				i.putExtra((String) kv[k], (Integer) kv[k + 1]);
			} else {
				i.putExtra((String) kv[k], (String) kv[k + 1]);
			}
		}
		return i;
	}

	private Intent opened(Class<?> c) {
		Intent i = next();
		// next() consumes the intent, so each call checks a different start.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void tap(Activity a, int row) {
		ListView l = list(a);
		// row is a data index; adding the header count gives the adapter position, and a freshly
		// built view is clicked.
		l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l).performClick();
	}

	private static ListView list(Activity a) {
		return find(a, R.id.list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	// first field of each row
	private static String firsts(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (String r : rows(list(a))) {
			// Example: rows A|x and B|y give A,B.
			sb.append(sb.length() > 0 ? "," : "").append(r.split("\\|")[0]);
		}
		return sb.toString();
	}
}
