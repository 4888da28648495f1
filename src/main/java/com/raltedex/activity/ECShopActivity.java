/*
 * Shows a paged, pull-to-refresh list of goods fetched from the server. The list can be narrowed
 * by a keyword, category, city and merchant taken from the launching intent and the shared
 * application object. onCreate wires the list's refresh and page-change callbacks so each one
 * starts a LoadNearByGoodsesTask. That task reads the list's current page index, posts a
 * "goodslist" request, and on the UI thread appends the returned rows to the adapter's backing
 * list and records the total page count. The goods list, the list view's paging state and pageInfo
 * are shared between the callbacks and the task, and a refresh resets them before page 1 is
 * fetched.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindECShopGoodsListAdapter;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ECShopActivity extends TabBaseActivity {
	private String cate_keyword = "";
	private TextView classify_button;
	private TextView city_button;
	private String TAG = "ECShopActivity";
	private BindECShopGoodsListAdapter adapter;
	private List<Goods> goodslist;
	private PullToRefreshListView list;
	private int is_end = 0;
	private ImageView goods_empty_pic;
	private TextView goods_empty_txt;
	private FHashMap pageInfo;
	private String key;
	private TextSwitcher notification;
	private int currentNewsIdx = 0;
	private FHashMap currentNews;
	private Handler timerHandler;
	private Timer timer;
	private WebView adView;
	private boolean timerrunned = false;
	private ImageView avatar;
	private ImageView login;
	private Button back_btn;
	private int merchant_id = 0;
	private TextView cate_title;
	private static final int cate_requestCode = 1;		//分类返回码
	private static final int city_requestCode = 2;		//城市返回码

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		tab_btn_index = R.id.tab_home;
		super.initToolBar();

		// The keyword stays null when the intent has none, and it is sent as the "keyword" field
		// of every request.
		if (getIntent().getStringExtra("key") != null) 
			key = getIntent().getStringExtra("key");

		goods_empty_pic = (ImageView) findViewById(R.id.goods_empty_pic);
		goods_empty_txt = (TextView) findViewById(R.id.goods_empty_txt);
		goods_empty_pic.setVisibility(View.GONE);
		goods_empty_txt.setVisibility(View.GONE);
		cate_title = (TextView) findViewById(R.id.cate_title);
		
		// A cate_id of 0, or none at all, means no category was chosen, so a generic title is
		// shown; otherwise the caller's cate_name is used.
		if (getIntent().getIntExtra("cate_id", 0) == 0) {
			cate_title.setText("商品列表");
		} else {
			cate_title.setText(getIntent().getStringExtra("cate_name"));
		}
	
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		classify_button = (TextView) findViewById(R.id.classify_button);
		// Opens the category picker with cate_type 1 and finishes this screen instead of waiting
		// for a result.
		classify_button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ECShopActivity.this, CateListActivity.class);
				intent.putExtra("cate_type", 1);
				startActivity(intent);
				ECShopActivity.this.finish();
			}
		});

		// A non-zero merchant_id limits every request to that merchant and hides the category
		// button.
		if (getIntent().getIntExtra("merchant_id", 0) != 0) {
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			classify_button.setVisibility(View.GONE);
		}

		list = (PullToRefreshListView) findViewById(R.id.list);
	    goodslist = new ArrayList<Goods>();
		adapter = new BindECShopGoodsListAdapter(this, goodslist, list);
		// Both callbacks only start a new task; the task takes the page number from the list view
		// itself, so the callbacks must set up paging before loading.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// A refresh empties the shown rows and resets paging to page 1 with a total of 0
				// before fetching, so the task appends to an empty list.
				goodslist.clear();
				adapter.notifyDataSetChanged();
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadNearByGoodsesTask().execute();
			}

			// The pageIndex argument is not read; the task fetches whatever getCurrentPageIndex
			// reports and appends those rows after the ones already shown.
			public void onPageChanging(Integer pageIndex) {
				new LoadNearByGoodsesTask().execute();
			}
		});
		
		// The category is stored on raltedexApp because the task reads it from there, not from
		// this activity.
		raltedexApp.setCurCatalogId(getIntent().getIntExtra("cate_id", 0));
		raltedexApp.getSysCfg().setNewcatalog_id(0);
		list.setAdapter(adapter);
		// The adapter is attached before reLoad, so rows appended by the first task are displayed.
		list.reLoad();
	}
 
	
	/**
	 * Reloads only when the result code is 1, the request code is 2 and data is present; the
	 * returned city_id, or 0 if absent, becomes the city the next request sends.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == cate_requestCode) {
			if (requestCode == city_requestCode) {
				if (data != null) {
					raltedexApp.setCurCityId(data.getIntExtra("city_id", 0));
					
					list.reLoad();
				}
			}
		} 
	}

	/**
	 * When the shared news list is empty only the flag is set; otherwise the timer fires at once
	 * and then every 5000 ms.
	 */
	private void startTimer() {
		if (raltedexApp.getRaltedexNewsList().size() > 0) {
			timer = new Timer();

			// The timer thread does not touch views; it picks the next item and posts an empty
			// message, and this handler then shows that item's title and keeps the item as the
			// view's tag.
			timerHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					notification.setTag(currentNews);
					notification.setText(currentNews.get("title").toString());
				}
			};

			timer.schedule(new TimerTask() {
				@Override
				public void run() {

					// The index advances cyclically, and it is incremented before use: with 3
					// items and the index starting at 0, the items shown are 1, 2, 0, 1, and with
					// 1 item it stays 0.
					if (currentNewsIdx + 1 >= raltedexApp.getRaltedexNewsList().size()) {
						currentNewsIdx = 0;
					} else {
						currentNewsIdx++;
					}
					currentNews = raltedexApp.getRaltedexNewsList().get(currentNewsIdx);

					Message message = new Message();
					timerHandler.sendMessage(message);
				}
			}, 0, 5000);
		}
		timerrunned = true;
	}

	protected void onRestart() {
		if (getIntent().getStringExtra("key") != null) key = getIntent().getStringExtra("key");

		super.onRestart();
	}

	protected void onStart() {
		if (getIntent().getStringExtra("key") != null) key = getIntent().getStringExtra("key");

		super.onStart();
	}

	/**
	 * timer is assigned only in startTimer, so cancel can throw when no timer was created; that
	 * exception is ignored so the superclass still stops.
	 */
	protected void onStop() {
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		super.onStop();
	}


	/**
	 * Each fetch uses a new instance, because an AsyncTask can be executed only once.
	 */
	class LoadNearByGoodsesTask extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;
		private List<Goods> rows;
		private static final int STATE_ERROR = 0;
		private static final int STATE_FINISH = 1;

		/**
		 * Asks the task the activity last recorded to cancel and records this one instead; when
		 * there is no earlier task the call throws and the exception is ignored.
		 */
		protected void onPreExecute() {
			try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
			currentTask = this;
		}

		protected Integer doInBackground(String... params) {
			JSONObject req = new JSONObject();

			Integer result = STATE_FINISH;

			// The page is read once at the start, so later changes to the list's index do not
			// affect this request.
			int page = list.getCurrentPageIndex();

			try {
				// Stops the news ticker before loading; an exception, for example when no timer
				// exists, is ignored.
				timer.cancel();
			} catch (Exception e) {
			}

			try {
				// The request carries the current filters from raltedexApp plus the stored email
				// and password; with a null key, JSONObject.put leaves the keyword field out.
				req.put("act", "goodslist");
				req.put("city_id", raltedexApp.getCurCityId());
				req.put("catalog_id", raltedexApp.getCurCatalogId());
				req.put("page", page);
				req.put("email", raltedexApp.getUser_name());
				req.put("pwd", raltedexApp.getUser_pwd());
				req.put("keyword", key);
				req.put("merchant_id", merchant_id);
				
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), req.toString(), true);
				
				// A null reply, or any exception while building the request or parsing item and
				// page, yields STATE_ERROR and leaves rows unset.
				if (json == null) {
					result = STATE_ERROR;
				} else {
					rows = JSONReader.jsonToListGoods(json.getJSONArray("item"));
					pageInfo = JSONReader.jsonToMap((JSONObject) json.get("page"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = STATE_ERROR;
			}
			return result;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(Integer result) {
			try {
				if (dialog != null) dialog.dismiss();

				if (result == null) {
					Toast.makeText(ECShopActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
				} else {
					switch (result) {
					case STATE_FINISH:

						// Rows are appended, not replaced: page 2 is added after page 1, and only
						// onRefresh clears the list.
						goodslist.addAll(rows);
						
						// The placeholder depends on the accumulated list, so an empty later page
						// leaves the earlier rows visible.
						if (goodslist.size() == 0) {
							goods_empty_pic.setVisibility(View.VISIBLE);
							goods_empty_txt.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
						}else
						{
							goods_empty_pic.setVisibility(View.GONE);
							goods_empty_txt.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						// page_total is converted through its string form; a non-numeric value
						// throws and is caught below, which skips onRefreshComplete.
						list.setTotalPage(Integer.valueOf(pageInfo.get("page_total").toString()));
						list.onRefreshComplete(true);
						break;
					// The failure is passed to the list view as false, and the total page count
					// keeps its previous value.
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						list.onRefreshComplete(false);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

}
