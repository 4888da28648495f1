/*
 * Shows shared-picture posts as a paged thumbnail grid inside a pull-to-refresh view, with a
 * banner gallery of ads above it. onCreate wires the views, a debounced gallery-selection handler,
 * banner clicks routed by ad type, thumbnail clicks to the detail screen and the refresh listener,
 * then starts the first load. loadDataTask fetches one page off the UI thread, parses posts into
 * its own list, replaces the ad list and loads the ad images. Its onPostExecute then appends the
 * posts to share_list, which share_thumbs also holds, and rebuilds the gallery and thumbnail
 * layout. Each new task cancels the previous one through currentTask, and page/page_total drive
 * paging.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.GalleryAdapter;
import com.raltedex.entity.Advs;
import com.raltedex.entity.PictureShareItem;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.FWThumbsView;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.MyActivityManager;
import com.raltedex.utils.PageIndicatorView;
import com.raltedex.utils.TryRefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @description 晒单列表
 */
public class ShareList extends SendYouhuiBaseActivity {

	/**
	 * Posts from every loaded page; the same instance is handed to share_thumbs, so it is only
	 * cleared and appended to, never reassigned.
	 */
	private ArrayList<PictureShareItem> share_list;
	private ArrayList<String> share_list_item;
	/**
	 * 1-based page sent in the request: reset to 1 on a header pull, incremented on a footer pull,
	 * and stepped back if that footer load fails.
	 */
	private int page = 1;
	/**
	 * Read from the response's "page" object on the background thread; the footer pull compares
	 * page against it to stop paging.
	 */
	private int page_total;
	private TryRefreshableView rv;
	private FWThumbsView share_thumbs;
	private AbsoluteLayout thumbs_list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Replaced by each response that contains "advs"; banner clicks index into it by gallery
	 * position and its size sets the dot count.
	 */
	private List<Advs> sharelistadvs = new ArrayList<Advs>();
	private Gallery gallery;// 画廊组件
	private PageIndicatorView mIndicatorView;// 页面小圆点
	private ImageButton closeGallery;
	private FrameLayout closeFrameGary;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);
		mContext = this;
		closeGallery = (ImageButton) findViewById(R.id.closeGallery);
		closeFrameGary = (FrameLayout) findViewById(R.id.closeFrameGary);
		share_list = new ArrayList<PictureShareItem>();
		share_list_item = new ArrayList<String>();
		gallery = (Gallery) findViewById(R.id.gallery_share);// 找到Gallery控件
		mIndicatorView = (PageIndicatorView) findViewById(R.id.page_share);
		asyncImageLoader = new AsyncImageLoader(this);
		closeGallery.setOnClickListener(new CloseGalleryListener());
		// Debounces selection: each call records the target index and starts a thread that sleeps
		// TIME_OUT_DISPLAY ms, posting to the handler only if no newer selection arrived. E.g.
		// selecting 2 then 3 within 300 ms: the first thread sees toShowIndex 3 and posts nothing,
		// so title and dot update once.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					final int position, long id) {
				toShowIndex = position;
				// Created on the UI thread, so handleMessage runs there; the showingIndex check
				// skips an update when the settled position is already shown.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (showingIndex != toShowIndex && mIndicatorView != null) {
							showingIndex = toShowIndex;
							// Title is 1-based: gallery position 0 shows "1".
							ShareList.this.setTitle(String.valueOf(position + 1));
							mIndicatorView.setCurrentPage(position);
						}
					}
				};

				Thread checkChange = new Thread() {
					@Override
					public void run() {
						final int myIndex = toShowIndex;
						try {
							sleep(TIME_OUT_DISPLAY);
							if (myIndex == toShowIndex) {
								handler.sendEmptyMessage(0);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};

				checkChange.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Gallery positions match sharelistadvs indices because getGallery builds one
				// picture per ad in list order.
				Advs adv = sharelistadvs.get(position);

				Intent itemintent = new Intent();
				// The ad type picks the target: 1 and 7 pass id, tags, cid and count; 14, 15 and
				// 18 pass data_id as goods_id; 6 opens a dialog instead of a screen; most others
				// open a list screen with no extras.
				switch (adv.getType()) {
					case 1: {
						itemintent.setClass(getApplicationContext(), IndexItemsDetails.class);
						itemintent.putExtra("id", adv.getId());
						// putStringArrayListExtra needs an ArrayList, so getTags must return one
						// for this cast to succeed.
						itemintent.putStringArrayListExtra("tags",
								(ArrayList<String>) adv.getTags());
						itemintent.putExtra("cid", adv.getCid());

						itemintent.putExtra("count", adv.getCount());

						startActivity(itemintent);
						break;
					}
					case 2: {
						itemintent.setClass(getApplicationContext(), HomeHeadURLActivity.class);
						itemintent.putExtra("url", adv.getUrl());
						startActivity(itemintent);
						break;
					}
					case 3: {
						itemintent.setClass(getApplicationContext(), ZhanShiList.class);
						startActivity(itemintent);
						break;
					}
					case 4: {
						itemintent.setClass(getApplicationContext(), MasterList.class);
						startActivity(itemintent);
						break;
					}
					case 5: {
						itemintent.setClass(getApplicationContext(), SearchShareActivity.class);
						startActivity(itemintent);
						break;
					}
					case 6: {
						openYouhuiDialog();
						break;
					}
					case 7: {
						itemintent.setClass(getApplicationContext(), IndexItemsDetails.class);
						itemintent.putExtra("id", adv.getId());
						itemintent.putStringArrayListExtra("tags",
								(ArrayList<String>) adv.getTags());
						itemintent.putExtra("cid", adv.getCid());
						itemintent.putExtra("count", adv.getCount());
						startActivity(itemintent);
						break;
					}
					case 8: {
						itemintent.setClass(getApplicationContext(), ShareListDetails2.class);
						// Concatenating with "" sends share_id as a String extra.
						itemintent.putExtra("share_id", adv.getShare_id() + "");

						startActivity(itemintent);
						break;
					}
					case 9: {
						itemintent.setClass(getApplicationContext(), GoodsListActivity.class);
						startActivity(itemintent);
						break;
					}
					case 10: {
						itemintent.setClass(getApplicationContext(), ECShopActivity.class);
						startActivity(itemintent);
						break;
					}
					case 11: {
						itemintent.setClass(getApplicationContext(), EventsActivity.class);
						startActivity(itemintent);
						break;
					}
					case 12: {
						itemintent.setClass(getApplicationContext(), MerchantListActivity.class);
						itemintent.putExtra("cate_id", adv.getCate_id());
						itemintent.putExtra("cate_name", adv.getCate_name());
						startActivity(itemintent);
						break;
					}
					case 13: {
						itemintent.putExtra("title", "");
						itemintent.putExtra("content",raltedexApp.getAboutInfo());
						itemintent.setClass(getApplicationContext(), NewsShowActivity.class);
						// REORDER_TO_FRONT brings an existing NewsShowActivity instance to the
						// front rather than stacking a new one.
						itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(itemintent);
						break;
					}
					case 14: {
						itemintent.setClass(getApplicationContext(), GoodsDetailActivity.class);
						itemintent.putExtra("goods_id", adv.getData_id() + "");
						startActivity(itemintent);
						break;
					}
					case 15: {
						itemintent.setClass(getApplicationContext(), GoodsDetailActivity.class);
						itemintent.putExtra("goods_id", adv.getData_id() + "");
						startActivity(itemintent);
						break;
					}
					case 16: {
						//活动
						itemintent.setClass(getApplicationContext(), EventsDetailActivity.class);
						itemintent.putExtra("event_id", adv.getData_id());
						startActivity(itemintent);
						break;
					}
					case 17: {
						//优惠劵
						itemintent.setClass(getApplicationContext(), YouhuiDetailActivity.class);
						itemintent.putExtra("yh_id", adv.getData_id() + "");
						startActivity(itemintent);
						break;
					}
					case 20: {
						//筛选优惠劵
						itemintent.setClass(getApplicationContext(), YouhuiListActivity.class);
						startActivity(itemintent);
						break;
					}
					case 18: {
						itemintent.setClass(getApplicationContext(), GoodsDetailActivity.class);
						itemintent.putExtra("goods_id", adv.getData_id() + "");
						startActivity(itemintent);
						break;
					}
					case 19: {
						//代金券列表
						itemintent.setClass(getApplicationContext(), DaijinListActivity.class);
						startActivity(itemintent);
						break;
					}

				}			}
		});

		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);
		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		// share_thumbs keeps these references and reads share_list when setOrigin and
		// layoutSubviews run after each load.
		share_thumbs.setThumbs_list(thumbs_list);
		share_thumbs.setShare_list(share_list);
		share_thumbs.setActivity(this);
		share_thumbs
				.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {
					@Override
					public void onClick(Integer index) {
						// Sends the ids of all loaded posts, plus the tapped post's id as "Tag"
						// and its index as "ID", so the detail screen can step through the whole
						// list.
						ArrayList<String> share2_list = new ArrayList<String>();
						for (int i = 0; i < share_list.size(); i++) {
							share2_list.add(String.valueOf(share_list.get(i).getShare_id()));
						}

						Intent intent = new Intent();
						intent.putExtra("Tag", share_list.get(index.intValue()).getShare_id());
						intent.putExtra("ID", index);
						intent.putStringArrayListExtra("sharelistitemSize", share2_list);
						intent.setClass(ShareList.this, ShareListDetails.class);
						startActivity(intent);
					}
				});
		rv.sv = share_thumbs;
		// 上拉加载
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		// Header pulls set mRefreshState, footer pulls set mfooterRefreshState. A footer pull
		// advances only while page < page_total; at page 3 of 3 it shows the last-page toast and
		// ends the refresh with no request.
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				if (rv.mRefreshState == TryRefreshableView.REFRESHING) {
					page = 1;
					// Clearing before the task starts keeps onPostExecute's addAll from
					// duplicating entries on a reload.
					share_list.clear();
					new loadDataTask().execute();
				} else if (rv.mfooterRefreshState == TryRefreshableView.REFRESHING) {
					if (page < page_total) {
						page++;
					} else {
						Toast.makeText(ShareList.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
						rv.finishRefresh();
						return;
					}
					new loadDataTask().execute();
				}
			}
		});
		// First load of page 1 without any pull gesture.
		new loadDataTask().execute();
	}

	/**
	 * Codes returned by doInBackground and switched on in onPostExecute.
	 */
	private static final int STATE_FAIL = -1;
	private static final int STATE_ERROR = 0;
	private static final int STATE_FINISH = 1;

	/**
	 * Runs one page request in the background; posts and ad images are prepared there and merged
	 * into the views on the UI thread.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;
		private List<PictureShareItem> rows = new ArrayList<PictureShareItem>(); // 在 UI 线程加入列表
		private List<Drawable> galleryPics; // 广告图在后台加载

		@Override
		protected void onPreExecute() {
			try {
				// Any exception, such as there being no earlier task, is ignored; a task cancelled
				// here has its onPostExecute skipped by AsyncTask, so only this newest load
				// updates the views.
				ShareList.this.currentTask.cancel(true);
			} catch (Exception e) {

			}
			ShareList.this.currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Request body: action, current page, hot flag and the current city id.
			JSONObject req = new JSONObject();
			try {
				req.put("act", "sharelist");
				req.put("page", page);
				req.put("is_hot", 1);
				req.put("is_new", 0);
				req.put("city_id", raltedexApp.getCurCityId());
				JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				// A null response falls through to STATE_ERROR.
				if (jsonObject != null) {
					// A missing "item" or "page" key throws to the outer catch and yields
					// STATE_ERROR; a bad single item only ends the inner loop, keeping rows parsed
					// so far.
					JSONArray jsonArray = jsonObject.getJSONArray("item");
					JSONObject pageitem = jsonObject.getJSONObject("page");
					page_total = pageitem.getInt("page_total");
					JSONObject jsonObject2;
					try {
						for (int j = 0; j < jsonArray.length(); j++) {
							jsonObject2 = (JSONObject) jsonArray.opt(j);
							PictureShareItem items = new PictureShareItem(jsonObject2);
							// Items are appended to share_list in onPostExecute, so a page-1 load
							// depends on share_list having been cleared first. The same list was
							// handed to share_thumbs in onCreate.
							rows.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (jsonObject.has("advs")) {
						// Without "advs" the previous ad list stays and its images are fetched
						// again below.
						sharelistadvs = new ArrayList<Advs>();
						//轮播图
						JSONArray jsonArray2 = jsonObject.getJSONArray("advs");
						try {
							for (int j = 0; j < jsonArray2.length(); j++) {
								jsonObject2 = (JSONObject) jsonArray2.opt(j);
								Advs items = new Advs(jsonObject2);
								sharelistadvs.add(items);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Image loading stays on this background thread so the UI thread only has to
					// build the adapter.
					galleryPics = getGallery();
					return STATE_FINISH;
				}
			} catch (Exception e) {
				return STATE_ERROR;
			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (result == null) {
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG)
							.show();
				} else {
					switch (result) {
						case STATE_FAIL:
							Toast.makeText(getApplicationContext(), "处理过程发生错误!",
									Toast.LENGTH_LONG).show();
							break;
						case STATE_FINISH:
							// Appending on the UI thread means share_thumbs sees share_list change
							// only between layouts.
							share_list.addAll(rows);
							// 画廊适配器 数据读取
							GalleryAdapter adapter = new GalleryAdapter(ShareList.this, galleryPics);
							gallery.setAdapter(adapter);
							mIndicatorView.setTotalPage(sharelistadvs.size());// 设置小圆点数量
							// setOrigin returns the tallest column height; the container is
							// resized to it before layoutSubviews places the thumbnails.
							int maxHeight = share_thumbs.setOrigin();
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
									.getLayoutParams();
							lp.height = maxHeight;
							thumbs_list.setLayoutParams(lp);
							share_thumbs.layoutSubviews();
							rv.finishRefresh();
							break;
						case STATE_ERROR:
							Toast.makeText(getApplicationContext(), "处理过程发生错误!",
									Toast.LENGTH_LONG).show();
							// A footer pull had already incremented page, so stepping back makes
							// the next pull retry the same page; header loads keep page at 1.
							if (rv.mfooterRefreshState == TryRefreshableView.REFRESHING) {
								page--; // 下一次上拉重新加载这一页
							}
							rv.finishRefresh();
							break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * One Drawable per ad, in sharelistadvs order, which the click handler relies on for
		 * position lookup.
		 */
		private List<Drawable> getGallery() {
			List<Drawable> gallery = new ArrayList<Drawable>();
			for (int i = 0; i < sharelistadvs.size(); i++) {
				gallery.add(asyncImageLoader.loadImageFromUrl(sharelistadvs.get(i).getImg()));
			}
			return gallery;
		}

	}

	/**
	 * Debounce delay in milliseconds for the selection thread's sleep.
	 */
	private static final int TIME_OUT_DISPLAY = 300;
	/**
	 * Starts at -1 so the first settled selection, even at position 0, always updates title and
	 * dot.
	 */
	private int showingIndex = -1;
	private int toShowIndex = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delayed selection handler checks mIndicatorView for null, so a message arriving
		// after destroy changes nothing.
		mIndicatorView = null;
		System.gc();
	}

	class CloseGalleryListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Hides the banner frame and its page dots together.
			closeFrameGary.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts HomeActivity and has the activity manager remove every other activity; the
		// key event still goes on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), HomeActivity.class);
			startActivity(intent);
			MyActivityManager.getActivityManage().removeAllActivityExceptOne(HomeActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}
}
