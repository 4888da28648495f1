/*
 * Home screen: onCreate shows a configured logo, wires the login, register and profile buttons,
 * and attaches a pull-to-refresh list whose refresh and page-change callbacks each start a
 * LoadIndexTask. The task posts the page index, user credentials and city id to the configured
 * server and parses "advs" into carousel entries, loading their images in the background. It
 * parses "indexs" into list rows, then on the UI thread appends the rows and rebuilds the
 * ViewFlipper carousel and its indicator dots. onResume shows either the login buttons or the user
 * info, depending on whether the user id is zero. Swipes on the activity move the flipper and keep
 * `selected` in step with the dots, and pressing a carousel page twice within 700 ms opens a
 * screen chosen by its type.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.raltedex.adapter.BindHomeListAdapter2;
import com.raltedex.entity.HomeHeadImage;
import com.raltedex.entity.HomeMessage;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 首页
public class HomeActivity extends SendYouhuiBaseActivity {
	private PullToRefreshListView list; // 首页列表界面
	private BindHomeListAdapter2 adapter; // 首页列表适配器
	private List<HomeMessage> homemessage; // 首页列表数据集合
	private Button login_btn; // 首页登录按钮
	private Button zhuCe_btn; // 首页注册按钮
	private ImageView user_avatar; // 首页用户头像
	private TextView user_name; // 首页用户登录名
	private TextView home_city; // 首页用户城市
	private LinearLayout user_info; // 用户头像、用户登录名以及居住地
	private LinearLayout user_login; // 用户登录、用户注册按钮

	private ImageView indexLogo; // 首页广告
	private AsyncImageLoader asyncImageLoader;

	private ImageView youhui_empty_pic; // 列表为空时显示的图片
	private List<HomeHeadImage> head_images; // 头部图片集集合
	private List<ImageView> head_image_selected; // 头部选中的图片

	ViewFlipper viewFlipper = null; // 轮播图
	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP to tell the swipe direction.
	 */
	float startX;
	/**
	 * Index into head_image_selected of the highlighted dot; it wraps at both ends so it follows
	 * the flipper's circular order.
	 */
	private int selected = 0; // 图片选中的
	/**
	 * Time of the first press of a pending double press, with 0 meaning none is pending; it is
	 * shared by every carousel page.
	 */
	private long  firtick = 0;
	/**
	 * Time of the second press, set only while firtick is non-zero and cleared once the pair is
	 * judged.
	 */
	private long  sectick = 0;
	/**
	 * Gap in milliseconds between the two presses, compared with 700.
	 */
	private long   distance = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_list);
		setTab_btm_index(R.id.tab_home);

		asyncImageLoader = new AsyncImageLoader(HomeActivity.this);
		indexLogo = (ImageView) findViewById(R.id.indexLogo);
		user_name = (TextView) findViewById(R.id.user_name);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		login_btn = (Button) findViewById(R.id.login_btn);
		zhuCe_btn = (Button) findViewById(R.id.zhuCe_btn);
		user_info = (LinearLayout) findViewById(R.id.user_info);
		user_login = (LinearLayout) findViewById(R.id.user_login);
		// 首页图片广告
		String Img = raltedexApp.getSysCfg().getIndex_logo();
		// When no drawable comes back, the logo view is hidden instead of being left as an empty
		// space.
		Drawable drawable = asyncImageLoader.loadImageFromUrl(Img);
		if (drawable == null) {
			indexLogo.setVisibility(View.GONE);
		} else {
			indexLogo.setImageDrawable(drawable);
		}
		
		// 点击头像跳转到用户中心
		user_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MineInformationActivity.class);
				startActivity(intent);
			}
		});

		// 点击首页登录按钮跳转到登录界面
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MineActivity.class);
				startActivity(intent);
			}
		});
		// 首页点击注册按钮跳转到注册界面
		zhuCe_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						RegisterActivity.class);
				startActivity(intent);
			}
		});

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		head_images = new ArrayList<HomeHeadImage>();
		head_image_selected = new ArrayList<ImageView>();

		youhui_empty_pic = (ImageView) findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		list = (PullToRefreshListView) findViewById(R.id.list);

		homemessage = new ArrayList<HomeMessage>();
		// The adapter is given the same homemessage list object, so later clear/addAll calls plus
		// notifyDataSetChanged are what update the view; assigning a new list to the field would
		// disconnect it.
		adapter = new BindHomeListAdapter2(HomeActivity.this, homemessage, list);

		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh clears the rows and resets paging to page 1 with a total of 0, so the
				// task requests page 1 and appends into an empty list.
				homemessage.clear();
				adapter.notifyDataSetChanged();
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);

				new LoadIndexTask().execute();
			}

			@Override
			public void onPageChanging(Integer pageIndex) {
				// Paging keeps the existing rows; the task reads the new page index from the list
				// and appends the next page's rows.
				new LoadIndexTask().execute();
			}
		});

		list.setAdapter(adapter);
		list.reLoad();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 根据当前用户id判断是否登录，显示登录还是头像以及个人信息
		if (raltedexApp.getUser_id() == 0) {
			user_login.setVisibility(View.VISIBLE);
			user_info.setVisibility(View.GONE);
		} else {
			// 获取用户的头像URL
			String avatar_image = raltedexApp.getUser_avatar();
			Drawable drawable = asyncImageLoader.loadImageFromUrl(avatar_image);

			if (drawable == null) {
				user_avatar.setImageResource(R.drawable.nopic);
			} else {
				user_avatar.setImageDrawable(drawable);
			}

			user_name.setText(raltedexApp.getUser_name());
			
			user_login.setVisibility(View.GONE);
			user_info.setVisibility(View.VISIBLE);
		}
	}


	// 图片触屏动画效果
	// 图片跟随手指的滑动而滑动
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		// Only touches that no child view consumed reach the activity's onTouchEvent.
		switch (touchevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = touchevent.getX();
			break;
		case MotionEvent.ACTION_UP:
			// If the X positions are equal, as with a plain tap, neither branch runs and the dots
			// are just repainted.
			if (touchevent.getX() > startX) {
				// 手指从左向右滑动
				viewFlipper.setInAnimation(this, R.anim.push_right_in);
				viewFlipper.setOutAnimation(this, R.anim.push_right_out);
				viewFlipper.showPrevious();

				// Example with 3 images: a right swipe from selected 0 moves to 2, and a left
				// swipe from 2 moves back to 0.
				if (selected == 0) {
					selected = head_images.size() - 1;
				} else {
					selected--;
				}

			} else if (touchevent.getX() < startX) {
				// 手指从右向左滑动
				viewFlipper.setInAnimation(this, R.anim.push_left_in);
				viewFlipper.setOutAnimation(this, R.anim.push_left_out);
				viewFlipper.showNext();

				if (selected == head_images.size() - 1) {
					selected = 0;
				} else {
					selected++;
				}

			}
			// Every dot is first reset to the unselected image, then the current one is
			// highlighted; this relies on head_image_selected holding one dot per head image, as
			// onPostExecute builds them.
			for (int j = 0; j < head_images.size(); j++) {
				head_image_selected.get(j).setImageResource(
						R.drawable.dot_selected);
			}
			if (head_images.size() > 0) {
				head_image_selected.get(selected).setImageResource(
						R.drawable.select);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(touchevent);
	}

	/**
	 * Background loader for one page of home data; its fields carry the parsed results from
	 * doInBackground to onPostExecute.
	 */
	public class LoadIndexTask extends
			AsyncTask<String, Void, Integer> {
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		private Dialog dialog;
		/**
		 * These three fields are filled on the worker thread and read only after it finishes, in
		 * onPostExecute.
		 */
		private List<HomeMessage> lists; // 在 UI 线程加入列表
		private List<HomeHeadImage> heads; // 在 UI 线程替换轮播图
		private List<Drawable> headPics = new ArrayList<Drawable>(); // 轮播图图片在后台加载

		@Override
		protected void onPreExecute() {
			try {
				// Cancels the task stored in currentTask before this one replaces it, so only the
				// newest load stays current; any exception here, such as a null currentTask on the
				// first run, is ignored.
				currentTask.cancel(true); // 取消上一次事件

			} catch (Exception e) {

			}
			currentTask = this;

		}

		@Override
		protected Integer doInBackground(String... params) {
			// The page comes from the list: 1 after a refresh, or the index set by a page change.
			int page = list.getCurrentPageIndex();
			JSONObject req = new JSONObject();
			try {
				req.put("act", "index");
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				
				req.put("page", page);
				req.put("city_id", raltedexApp.getCurCityId());

				// A null response, or any exception such as a missing "advs" or "indexs" array,
				// makes the method return STATE_ERROR.
				JSONObject jsonObject = JSONReader.readJSON(
						getApplicationContext(),
						raltedexApp.getConfig().getProperty("server_url"),
						req.toString(), false);
				if (jsonObject != null) {
					JSONArray Head = jsonObject.getJSONArray("advs");
					
					heads = JSONReader.jsonToListHomeHeadImage(Head);
					// Images are loaded in order on the worker thread, so headPics.get(i) matches
					// heads.get(i) when the carousel is built.
					for (int i = 0; i < heads.size(); i++) {
						headPics.add(asyncImageLoader.loadImageFromUrl(heads.get(i).getImg()));
					}
					
					JSONArray jr = jsonObject.getJSONArray("indexs");

					lists = JSONReader
							.jsonToListHomeMessage(jr);
					return STATE_FINISH;
				}
			} catch (Exception e) {

			}
			return STATE_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null)
					dialog.dismiss();

				// A null result shows the network error message instead of either state's
				// handling.
				if (result != null) {

					switch (result) {
					case STATE_FINISH:
						// Rows are appended, so paged loads accumulate; only onRefresh clears
						// them.
						homemessage.addAll(lists);
						// The head image list is replaced with this task's list, so the swipe
						// handler's wrap-around now uses the new count.
						head_images = heads;
						if (homemessage.size() == 0) {
							youhui_empty_pic.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "没有数据",
									Toast.LENGTH_LONG).show();

						} else {
							youhui_empty_pic.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						// The carousel is cleared and rebuilt on every successful load, page
						// changes included.
						viewFlipper.removeAllViews();
						// 添加轮播图图片
						for (int i = 0; i < head_images.size(); i++) {
							LinearLayout ll = new LinearLayout(HomeActivity.this);
							ImageView image = new ImageView(HomeActivity.this);
							image.setScaleType(ImageView.ScaleType.FIT_XY);
							image.setImageDrawable(headPics.get(i));
							ll.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

							// The tag carries the entry so the touch listener can read its type
							// and ids from the pressed view.
							ll.setTag(head_images.get(i));
							// 700 毫秒内连续按下两次才打开对应页面
							ll.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										// Example: a press at 1000 ms sets firtick; a press at
										// 1500 ms gives a distance of 500, under 700, so the page
										// opens and both ticks reset. A press at 1900 ms instead
										// gives 900, so that press becomes the new first press.
										// Because the ticks are activity fields, the two presses
										// can land on different pages, and the second page pressed
										// is the one opened.
										if(firtick == 0){
										   firtick = System.currentTimeMillis();
										   
										}else if(sectick == 0 ){
											sectick = System.currentTimeMillis();
											distance = sectick - firtick;
											if(distance < 700){
												HomeHeadImage homeheadimage = (HomeHeadImage) v
														.getTag();
												int type = homeheadimage.getType();
												Intent itemintent = new Intent();
												// A type with no case starts nothing, but the ticks
												// are still reset afterwards.
												switch (type) {

												case 1: // 社区详情
													itemintent
															.setClass(
																	getApplicationContext(),
																	IndexItemsDetails.class);
													itemintent.putExtra("id",
															homeheadimage.getId());
													itemintent
															.putStringArrayListExtra(
																	"tags",
																	(ArrayList<String>) homeheadimage
																			.getTags());
													itemintent.putExtra("cid",
															homeheadimage.getCid());
													itemintent.putExtra("count",
															homeheadimage.getCount());
													startActivity(itemintent);
													break;
												case 2: // 外链H5页
													itemintent
															.setClass(
																	getApplicationContext(),
																	HomeHeadURLActivity.class);
													itemintent.putExtra("url",
															homeheadimage.getUrl());
													startActivity(itemintent);
													break;
												case 3: // 专辑
													itemintent.setClass(
															getApplicationContext(),
															ZhanShiList.class);
													startActivity(itemintent);
													break;
												case 4: // 达人
													itemintent.setClass(
															getApplicationContext(),
															MasterList.class);
													startActivity(itemintent);
													break;
												case 5: // 分享
													itemintent.setClass(
															getApplicationContext(),
															SearchShareActivity.class);
													startActivity(itemintent);
													break;
												// Type 6 calls openYouhuiDialog instead of starting
												// an activity.
												case 6:
													 openYouhuiDialog();
												
													 break;
												case 7: // 社区详情
													itemintent
															.setClass(
																	getApplicationContext(),
																	IndexItemsDetails.class);
													itemintent.putExtra("id",
															homeheadimage.getId());
													itemintent
															.putStringArrayListExtra(
																	"tags",
																	(ArrayList<String>) homeheadimage
																			.getTags());
													itemintent.putExtra("cid",
															homeheadimage.getCid());
													itemintent.putExtra("count",
															homeheadimage.getCount());
													startActivity(itemintent);
													break;
												case 8: // 分享详情
													itemintent.setClass(getApplicationContext(), ShareListDetails2.class);
													// Appending "" sends share_id as a String; goods_id
													// and yh_id below do the same, while event_id for
													// type 16 is passed unconverted.
													itemintent.putExtra("share_id", homeheadimage.getShare_id()+ "");
													startActivity(itemintent);
													break;
												case 9: // 商品列表
													itemintent .setClass(getApplicationContext(),GoodsListActivity.class);
													startActivity(itemintent);
													break;
												case 10:  
													itemintent .setClass(getApplicationContext(), ECShopActivity.class);
													startActivity(itemintent);
													break;
												case 11: // 活动列表
													itemintent .setClass(getApplicationContext(), EventsActivity.class);
													startActivity(itemintent);
													break;
												case 12: // 商家列表
													itemintent .setClass(getApplicationContext(), MerchantListActivity.class);
													itemintent.putExtra("cate_id", homeheadimage.getCate_id());
													itemintent.putExtra("cate_name",homeheadimage.getCate_name());
													startActivity(itemintent);
													break;
												case 13: // 优惠列表
													itemintent .setClass(getApplicationContext(), YouhuiListActivity.class);
													startActivity(itemintent);
													break;
												case 14: // 商品详情 
													itemintent.setClass(getApplicationContext(), GoodsDetailActivity.class);
													itemintent.putExtra("goods_id", homeheadimage.getData_id()+ "");
													startActivity(itemintent);
													break;
												case 15: // 商品详情 
													itemintent.setClass(getApplicationContext(), GoodsDetailActivity.class);
													itemintent.putExtra("goods_id", homeheadimage.getData_id()+ "");
													startActivity(itemintent);
												    break;
												case 16: // 活动详情 
													itemintent.setClass(getApplicationContext(), EventsDetailActivity.class);
													itemintent.putExtra("event_id", homeheadimage.getData_id());
													startActivity(itemintent);
												    break;
												case 17: // 优惠详情
													itemintent.setClass(getApplicationContext(), YouhuiDetailActivity.class);
													itemintent.putExtra("yh_id", homeheadimage.getData_id()+"");
													startActivity(itemintent);
													break;
												case 18: // 商品详情 
													itemintent.setClass(getApplicationContext(), GoodsDetailActivity.class);
													itemintent.putExtra("goods_id", homeheadimage.getData_id()+ "");
													startActivity(itemintent);
												    break;
												case 19: // 关于我们
													itemintent.putExtra("title", "");
													itemintent.putExtra("content", raltedexApp.getAboutInfo());
													itemintent.setClass(getApplicationContext(), NewsShowActivity.class);
													// REORDER_TO_FRONT brings an existing
													// NewsShowActivity instance forward rather than
													// stacking a new one.
													itemintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													startActivity(itemintent);
													break;
												case 20: // 我在看
													itemintent.setClass(getApplicationContext(), MainActivity.class);
													startActivity(itemintent);
												    break;
												case 21: // 资讯列表
													itemintent.setClass(getApplicationContext(), ListNewsActivity.class);
													startActivity(itemintent);
													break; 
												}
												firtick = 0;
												sectick = 0;
												
											}else{
												firtick = System.currentTimeMillis();
												sectick = 0;
											}
										}
										break;

									default:
										break;
									}
									// Returning false leaves the touch event unconsumed.
									return false;
								}
							});
							viewFlipper.addView(ll, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
						}
						// 下方图片选中框
						head_image_selected.clear();
						// Reset to 0 to match the first dot, which is drawn highlighted below.
						selected = 0;
						LinearLayout ll = (LinearLayout) findViewById(R.id.head_image_selected);
						ll.removeAllViews();
						// 轮播图下方的指示小点
						for (int j = 0; j < head_images.size(); j++) {
							ImageView im = new ImageView(HomeActivity.this);
							if (j == 0) {
								im.setImageResource(R.drawable.select);
							} else {
								im.setImageResource(R.drawable.dot_selected);
							}
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(10, 5, 10, 5);
							im.setLayoutParams(lp);

							head_image_selected.add(im);
							ll.addView(im);
						}
						// The alpha of 50 on the 0 to 255 scale makes the dot strip's background
						// mostly transparent.
						ll.getBackground().setAlpha(50);
						adapter.notifyDataSetChanged();
						// The list is told whether the load succeeded: true here and false in the
						// error branch.
						list.onRefreshComplete(true);

						break;
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!",
								Toast.LENGTH_LONG).show();
						list.onRefreshComplete(false);
						break;
					}

				} else {
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Exceptions thrown while updating the UI are only printed, so the screen is left
				// in whatever state it reached.
				e.printStackTrace();
			}

		}

	}
}
