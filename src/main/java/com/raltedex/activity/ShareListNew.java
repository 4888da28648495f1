/*
 * Shows a paged list of shared pictures as a waterfall of thumbnails, with a banner gallery of ads
 * above it, fetched from the configured server. onCreate wires the views and starts a
 * loadDataTask. The task builds a request for the current page and parses items and ads in the
 * background. Back on the UI thread it appends the items to share_list, rebuilds the gallery and
 * resizes the thumbnail area. Pull-down refresh resets page to 1 and clears share_list, pull-up
 * loads the next page until page_total, tapping an ad routes by its numeric type, and tapping a
 * thumbnail opens its details.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class ShareListNew extends SendYouhuiBaseActivity {
	/**
	 * Total page count from the last parsed server reply, compared against page to stop footer
	 * loading; it stays 0 until a reply parses.
	 */
	private int page_total;
	/**
	 * 1-based page number sent with the next request; header refresh resets it to 1, footer
	 * refresh increments it, and a failed footer load steps it back.
	 */
	private int page = 1;
	private FrameLayout closeFrameGary;
	private Gallery gallery;
	private ImageButton closeGallery;
	/**
	 * Every picture item loaded so far across pages, in server order; the thumbnail view and the
	 * thumbnail click handler both index into this list.
	 */
	private ArrayList<PictureShareItem> share_list;
	/**
	 * Ads from the latest reply that carried an advs array; its order matches the gallery images,
	 * so a gallery position indexes straight into it.
	 */
	private List<Advs> sharelistadvs = new ArrayList<Advs>();
	private PageIndicatorView mIndicatorView;
	private AsyncImageLoader asyncImageLoader;
	private FWThumbsView share_thumbs;
	private TryRefreshableView rv;

	private AbsoluteLayout thumbs_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelist);
		mContext = this;
		closeGallery = (ImageButton) findViewById(R.id.closeGallery);
		closeFrameGary = (FrameLayout) findViewById(R.id.closeFrameGary);
		share_list = new ArrayList<PictureShareItem>();
		gallery = (Gallery) findViewById(R.id.gallery_share);
		mIndicatorView = (PageIndicatorView) findViewById(R.id.page_share);
		asyncImageLoader = new AsyncImageLoader(this);

		closeGallery.setOnClickListener(new CloseGalleryListener());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are 0-based, so selecting the first ad sets the title to 1 and the
				// indicator to page 0.
				ShareListNew.this.setTitle(String.valueOf(position + 1));
				mIndicatorView.setCurrentPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// This index is valid because getGallery built the adapter's images by walking
				// sharelistadvs in the same order.
				Advs adv = sharelistadvs.get(position);
				int type = adv.getType();
				Intent itemintent = new Intent();
				// Types without a case, such as 0 or 21, fall to default and do nothing; types 1
				// and 7 build identical intents, as do 14, 15 and 18.
				switch (type) {
				case 1:// 分享晒单
					itemintent.setClass(getApplicationContext(),
							IndexItemsDetails.class);
					itemintent.putExtra("id", adv.getId());
					itemintent.putStringArrayListExtra("tags",
							(ArrayList<String>) adv.getTags());
					itemintent.putExtra("cid", adv.getCid());
					itemintent.putExtra("count", adv.getCount());
					startActivity(itemintent);
					break;
				case 2:// 首页广告 ：URL
					itemintent.setClass(getApplicationContext(),
							HomeHeadURLActivity.class);
					itemintent.putExtra("url", adv.getUrl());
					startActivity(itemintent);
					break;
				case 3:// 展示
					itemintent.setClass(getApplicationContext(),
							ZhanShiList.class);
					startActivity(itemintent);
					break;
				case 4:// 高手
					itemintent.setClass(getApplicationContext(),
							MasterList.class);
					startActivity(itemintent);
					break;
				case 5:// 晒单
					itemintent.setClass(getApplicationContext(),
							SearchShareActivity.class);
					startActivity(itemintent);
					break;
				case 6: // 首页广告 :优惠券
					openYouhuiDialog();
					break;
				case 7:// 首页广告 ：期数
					itemintent.setClass(getApplicationContext(),
							IndexItemsDetails.class);
					itemintent.putExtra("id", adv.getId());
					itemintent.putStringArrayListExtra("tags",
							(ArrayList<String>) adv.getTags());
					itemintent.putExtra("cid", adv.getCid());
					itemintent.putExtra("count", adv.getCount());
					startActivity(itemintent);
					break;
				case 8: // 分享晒单 ：分享文字信息
					itemintent.setClass(getApplicationContext(),
							ShareListDetails2.class);
					itemintent.putExtra("share_id", adv.getShare_id() + "");
					startActivity(itemintent);
					break;
				case 9:// 商品列表
					itemintent.setClass(getApplicationContext(),
							GoodsListActivity.class);
					startActivity(itemintent);
					break;
				case 10:// ECShop列表
					itemintent.setClass(getApplicationContext(),
							ECShopActivity.class);
					startActivity(itemintent);
					break;
				case 11:// 活动
					itemintent.setClass(getApplicationContext(),
							EventsActivity.class);
					startActivity(itemintent);
					break;
				case 12:// 商家BY分类
					itemintent.setClass(getApplicationContext(),
							MerchantListActivity.class);
					itemintent.putExtra("cate_id", adv.getCate_id());
					itemintent.putExtra("cate_name", adv.getCate_name());
					startActivity(itemintent);
					break;
				case 13:// 关于我们
					itemintent.putExtra("title", "");
					itemintent.putExtra("content", raltedexApp.getAboutInfo());
					itemintent.setClass(getApplicationContext(),
							NewsShowActivity.class);
					// REORDER_TO_FRONT brings an existing NewsShowActivity instance forward
					// instead of stacking a new one.
					itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(itemintent);
					break;
				case 14:// 商品详情
					itemintent.setClass(getApplicationContext(),
							GoodsDetailActivity.class);
					itemintent.putExtra("goods_id", adv.getData_id() + "");
					startActivity(itemintent);
					break;
				case 15:// 商品详情
					itemintent.setClass(getApplicationContext(),
							GoodsDetailActivity.class);
					itemintent.putExtra("goods_id", adv.getData_id() + "");
					startActivity(itemintent);
					break;
				case 16:// 活动介绍
					itemintent.setClass(getApplicationContext(),
							EventsDetailActivity.class);
					itemintent.putExtra("event_id", adv.getData_id());
					startActivity(itemintent);
					break;
				case 17:// 优惠券
					itemintent.setClass(getApplicationContext(),
							YouhuiDetailActivity.class);
					itemintent.putExtra("yh_id", adv.getData_id() + "");
					startActivity(itemintent);
					break;
				case 18:// 商品详情
					itemintent.setClass(getApplicationContext(),
							GoodsDetailActivity.class);
					itemintent.putExtra("goods_id", adv.getData_id() + "");
					startActivity(itemintent);
					break;
				case 19:// 代金券首页
					itemintent.setClass(getApplicationContext(),
							DaijinListActivity.class);
					startActivity(itemintent);
					break;
				case 20:// 优惠列表
					itemintent.setClass(getApplicationContext(),
							YouhuiListActivity.class);
					startActivity(itemintent);
					break;
				default:
					break;
				}
			}
		});

		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		share_thumbs = (FWThumbsView) findViewById(R.id.trymySv);

		thumbs_list = (AbsoluteLayout) findViewById(R.id.thumbs_list);
		share_thumbs.setThumbs_list(thumbs_list);

		/**
		 * 一组瀑布流
		 */
		share_thumbs.setShare_list(share_list);

		share_thumbs.setActivity(this);

		share_thumbs
				.setOnThumbsClickListener(new FWThumbsView.OnThumbsClickListener() {

					@Override
					public void onClick(Integer index) {
						// Gathers every loaded share_id as a string, so the details screen gets
						// the whole list along with the tapped position.
						ArrayList<String> share2_list = new ArrayList<String>();
						for (int i = 0; i < share_list.size(); i++) {
							share2_list.add(share_list.get(i).getShare_id()
									+ "");
						}

						Intent intent = new Intent();
						intent.putExtra("Tag",
								share_list.get(index).getShare_id());
						// index is the tapped item's position in share_list, so Tag and ID
						// describe the same item.
						intent.putExtra("ID", index);
						intent.putStringArrayListExtra("sharelistitemSize",
								share2_list);
						intent.setClass(ShareListNew.this,
								ShareListDetails.class);
						startActivity(intent);
					}

				});
		// Hands the thumbnail view and the footer views to the refreshable container, which drives
		// pull-to-refresh around them and reports its state through mRefreshState and
		// mfooterRefreshState.
		rv.sv = share_thumbs;
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Header state is checked first: it restarts at page 1 and empties share_list
				// before loading, so the first page replaces the old items rather than adding to
				// them.
				if (rv.mRefreshState == TryRefreshableView.REFRESHING) {
					// 执行刷新操作
					page = 1;
					share_list.clear();
					new loadDataTask().execute();
				} else {
					if (rv.mfooterRefreshState == TryRefreshableView.REFRESHING) {
						// 足部加载刷新
						if (page < page_total) {
							page++;
							new loadDataTask().execute();
						} else {
							// 已经是最后一页了，不能再加载了
							Toast.makeText(ShareListNew.this, "已经是最后一页",
									Toast.LENGTH_SHORT).show();
							rv.finishRefresh();
						}

					}
				}
			}

		});
		// Initial load of page 1 when the screen opens.
		new loadDataTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeActivity and removes every other managed activity; the event is then
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), HomeActivity.class);
			startActivity(intent);

			MyActivityManager.getActivityManage().removeAllActivityExceptOne(
					HomeActivity.class);
		}

		return super.onKeyDown(keyCode, event);
	}

	class CloseGalleryListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the gallery frame and its page indicator; nothing in this class shows them
			// again.
			closeFrameGary.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads one page: items are parsed into rows off the UI thread and merged into share_list only
	 * in onPostExecute, so the shared list is not touched in the background.
	 */
	public class loadDataTask extends AsyncTask<String, Void, Integer> {

		private Dialog dialog;
		private List<PictureShareItem> rows = new ArrayList<PictureShareItem>(); // 在 UI 线程加入列表
		private List<Drawable> galleryPics; // 广告图在后台加载

		private static final int STATE_FINISH = 1;
		private static final int STATE_FAIL = -1;
		private static final int STATE_ERROR = 0;

		@Override
		protected void onPreExecute() {

			try {
				// Cancels the task held in the shared currentTask field before this one takes its
				// place. A cancelled AsyncTask does not run onPostExecute, so only the newest
				// result reaches the views. Any exception from cancelling is ignored.
				if (currentTask != null) {
					currentTask.cancel(true);
				}
			} catch (Exception e) {
			}

			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {

			JSONObject req = new JSONObject();
			Integer result;
			try {
				// Asks for new rather than hot shares, for the current city and the current page.
				req.put("act", "sharelist");
				req.put("page", page);
				req.put("is_hot", 0);
				req.put("is_new", 1);
				req.put("city_id", raltedexApp.getCurCityId());

				// A null reply gives STATE_ERROR, and any JSON exception, such as a missing page
				// object, reaches STATE_ERROR through the outer catch.
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), true);
				if (jsonObject != null) {
					JSONObject pageitem = jsonObject.getJSONObject("page");
					page_total = pageitem.getInt("page_total");
					JSONArray jsonArray = jsonObject.getJSONArray("item");

					// A malformed item stops the loop, but items parsed before it are kept and the
					// page still finishes.
					try {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							PictureShareItem items = new PictureShareItem(
									jsonObject2);
							rows.add(items);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// sharelistadvs is replaced only when the reply has advs, so a reply without
					// them keeps the previous ads.
					if (jsonObject.has("advs")) {
						sharelistadvs = new ArrayList<Advs>();
						JSONArray jsonArray2 = jsonObject
								.getJSONArray("advs");
						try {
							for (int i = 0; i < jsonArray2.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray2
										.opt(i);
								Advs items = new Advs(jsonObject2);
								sharelistadvs.add(items);
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}

					// Ad images are downloaded here, off the UI thread, one per ad and in the same
					// order.
					galleryPics = getGallery();
					result = STATE_FINISH;
				} else {
					result = STATE_ERROR;
				}
			} catch (Exception e) {
				result = STATE_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			try {
				if (dialog != null)
					dialog.dismiss();
				if (result == null) {
					// 链接服务器失败
					Toast.makeText(getApplicationContext(), R.string.net_error,
							Toast.LENGTH_LONG).show();

				} else {
					switch (result) {
					case STATE_ERROR:
						// 数据错误
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						// Undoes the page++ done before a footer load, so the next pull-up retries
						// the same page; for example, a failure on page 2 sets page back to 1.
						if (rv.mfooterRefreshState == TryRefreshableView.REFRESHING) {
							page--; // 下一次上拉重新加载这一页
						}
						rv.finishRefresh();
						break;

					case STATE_FAIL:
						// 服务器状态错误
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						break;
					case STATE_FINISH:
						// Appends only; header refresh already cleared share_list, so after a
						// refresh page 1 stands alone.
						share_list.addAll(rows);

						GalleryAdapter adapter = new GalleryAdapter(
								ShareListNew.this, galleryPics);
						gallery.setAdapter(adapter);
						// The indicator gets one page per ad, matching the number of gallery
						// images.
						mIndicatorView.setTotalPage(sharelistadvs.size());

						// setOrigin returns a height that becomes the AbsoluteLayout's height
						// before layoutSubviews places the thumbnails.
						int maxHeight = share_thumbs.setOrigin();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) thumbs_list
								.getLayoutParams();
						lp.height = maxHeight;
						thumbs_list.setLayoutParams(lp);
						share_thumbs.layoutSubviews();
						// The refresh header or footer is finished.
						rv.finishRefresh();
						break;
					default:

						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds one Drawable per ad by loading its image URL synchronously; index i matches
		 * sharelistadvs index i, which the gallery click handler relies on.
		 */
		private List<Drawable> getGallery() {
			List<Drawable> gallery = new ArrayList<Drawable>();
			for (int i = 0; i < sharelistadvs.size(); i++) {
				gallery.add(asyncImageLoader.loadImageFromUrl(sharelistadvs
						.get(i).getImg()));
			}
			return gallery;
		}
	}
}
