/*
 * Shows a paged, pull-to-refresh list of goods, filtered by the category and city stored on the
 * shared app object and by an optional keyword and merchant id from the launching intent. onCreate
 * reads the intent, wires up the buttons and list callbacks, then calls reLoad on the list. Each
 * refresh or page change starts a LoadNearByGoodsesTask, which cancels the previous task through
 * currentTask. The task posts one JSON request for the list's current page index, appends the
 * returned rows to the list shared with the adapter, and passes the server's page total back to
 * the list.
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

import com.raltedex.adapter.BindGoodsListAdapter;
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

/**
 * The adapter holds goodslist itself, so goods are added to or cleared from that list and
 * notifyDataSetChanged is called, rather than the list being replaced.
 */
public class GoodsListActivity extends TabBaseActivity {
	private String TAG = "GoodsListActivity";
	private PullToRefreshListView list;
	private List<Goods> goodslist;
	private BindGoodsListAdapter adapter;
	private int is_end = 0;
	private Button back_btn;
	private TextView classify_button;
	private ImageView login;
	private String cate_keyword = "";
	private TextSwitcher notification;
	private FHashMap currentNews;
	private TextView city_button;
	private int currentNewsIdx = 0;
	private Timer timer;
	private Handler timerHandler;
	private boolean timerrunned = false;
	private static final int cate_requestCode = 1;
	private static final int city_requestCode = 2;
	private FHashMap pageInfo;
	private ImageView goods_empty_pic, avatar;
	private TextView goods_empty_txt, cate_title;
	private String key = "";
	private int merchant_id = 0;
	private WebView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		tab_btn_index = R.id.tab_home;
		super.initToolBar();
		// The keyword is read again in onStart and onRestart from the same intent, so key always
		// matches the extra when a load runs.
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");

		}

		goods_empty_pic = (ImageView) findViewById(R.id.goods_empty_pic);
		goods_empty_txt = (TextView) findViewById(R.id.goods_empty_txt);

		goods_empty_pic.setVisibility(View.GONE);
		goods_empty_txt.setVisibility(View.GONE);

		cate_title = (TextView) findViewById(R.id.cate_title);

		// A cate_id of 0, or no extra, means all categories; any other id takes its title from the
		// cate_name extra.
		if (getIntent().getIntExtra("cate_id", 0) == 0) {
			cate_title.setText("全部分类");
		} else {
			cate_title.setText(getIntent().getStringExtra("cate_name"));
		}

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		classify_button = (TextView) findViewById(R.id.classify_button);
		classify_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GoodsListActivity.this, CateListActivity.class);
				intent.putExtra("type", 1);
				GoodsListActivity.this.startActivity(intent);
				// This screen finishes here, so returning from the category list does not come
				// back to it.
				finish();
			}
		});

		// A non-zero merchant_id narrows the request to one merchant, and category switching is
		// hidden for that view.
		if (getIntent().getIntExtra("merchant_id", 0) != 0) {
			merchant_id = getIntent().getIntExtra("merchant_id", 0);
			classify_button.setVisibility(View.GONE);
		}

		list = (PullToRefreshListView) findViewById(R.id.list);

		goodslist = new ArrayList<Goods>();
		adapter = new BindGoodsListAdapter(this, goodslist, list);

		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A full refresh empties the rows, resets the total to 0 and goes back to page 1,
				// so the task then asks for page 1 and appends to an empty list.
				goodslist.clear();
				adapter.notifyDataSetChanged();
				list.setTotalPage(0);
				list.setCurrentPageIndex(1);
				new LoadNearByGoodsesTask().execute();
			}

			@Override
			public void onPageChanging(Integer pageIndex) {
				new LoadNearByGoodsesTask().execute();
			}

		});

		// The category is stored on the app object because the background task reads it from
		// there, not from the intent.
		raltedexApp.setCurCatalogId(getIntent().getIntExtra("cate_id", 0));
		raltedexApp.getSysCfg().setNewcatalog_id(0);
		list.setAdapter(adapter);
		list.reLoad();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 with the city request code is handled; the new city id goes to
		// the app object and the list reloads with it.
		if (resultCode == 1) {
			switch (requestCode) {

			case city_requestCode:
				if (data != null) {
					raltedexApp.setCurCityId(data.getIntExtra("city_id", 0));
					list.reLoad();
				}
				break;
			}
		}
	}

	// 标题滚动通知数据块
	private void startTimer() {
		if (raltedexApp.getRaltedexNewsList().size() > 0) {
			timer = new Timer();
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
					// The index wraps to 0 after the last item: with 3 items the index goes 1, 2,
					// 0, 1. The first run has no delay, so with more than one item it shows index
					// 1 first.
					if (currentNewsIdx + 1 >= raltedexApp.getRaltedexNewsList().size()) {
						currentNewsIdx = 0;
					} else {
						currentNewsIdx++;
					}
					currentNews = raltedexApp.getRaltedexNewsList().get(currentNewsIdx);
					// TimerTask runs on a background thread, so the text is set through the
					// Handler, which runs handleMessage on the thread that created it.
					Message message = new Message();
					timerHandler.sendMessage(message);
				}
			}, 0, 5000);
		}
		timerrunned = true;
	}

	@Override
	protected void onRestart() {
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");

		}

		super.onRestart();
	}

	@Override
	protected void onStart() {
		if (getIntent().getStringExtra("key") != null) {
			key = getIntent().getStringExtra("key");

		}
		super.onStart();
	}

	class LoadNearByGoodsesTask extends AsyncTask<String, Void, Integer> {
		private Dialog dialog;
		private List<Goods> rows;
		private final static int STATE_ERROR = 0;
		private final static int STATE_FINISH = 1;

		@Override
		protected void onPreExecute() {
			// If currentTask is null, the exception is ignored; otherwise the earlier load is
			// cancelled so only the newest task is recorded.
			try {
				currentTask.cancel(true);
			} catch (Exception ex) {
			}

			currentTask = this;
		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject request = new JSONObject();
			// The page is read before the request is built, so it matches the index set by
			// onRefresh or onPageChanging.
			int page = list.getCurrentPageIndex();
			try {
				// Any exception, for example when no timer was created, is ignored so the load
				// goes on.
				timer.cancel();
			} catch (Exception ex) {
			}

			try {
				request.put("act", "nearbygoodses");
				request.put("city_id", raltedexApp.getCurCityId());
				request.put("catalog_id", raltedexApp.getCurCatalogId());
				request.put("page", page);
				request.put("email", raltedexApp.getUser_name());
				request.put("pwd", raltedexApp.getUser_pwd());
				request.put("keyword", key);
				request.put("m_latitude", raltedexApp.latitude);
				request.put("m_longitude", raltedexApp.longitude);
				request.put("merchant_id", merchant_id);
				JSONObject json = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), request.toString(), true);
				// A null reply and any exception while building or parsing the request both give
				// STATE_ERROR.
				if (json == null) {
					return STATE_ERROR;
				} else {
					rows = JSONReader.jsonToListGoods(json.getJSONArray("item"));
					pageInfo = JSONReader.jsonToMap((JSONObject) json.get("page"));
					return STATE_FINISH;
				}

			} catch (Exception e) {
				e.printStackTrace();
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
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
					// 异常
				} else {

					switch (result) {
					case STATE_ERROR:
						Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
						list.onRefreshComplete(false);
						break;
					case STATE_FINISH:

						// The rows are appended, so an empty list after addAll means no goods at
						// all; the empty picture and text then replace the list.
						goodslist.addAll(rows);
						if (goodslist.size() == 0) {
							goods_empty_pic.setVisibility(View.VISIBLE);
							goods_empty_txt.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
						} else {
							goods_empty_pic.setVisibility(View.GONE);
							goods_empty_txt.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
						}

						adapter.notifyDataSetChanged();
						// If page_total is missing or not a number, the outer catch takes the
						// exception and onRefreshComplete is not called.
						list.setTotalPage(Integer.valueOf(pageInfo.get("page_total").toString()));
						list.onRefreshComplete(true);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onStop() {
		// Cancelling a null timer throws, and that exception is ignored so super.onStop still
		// runs.
		try {
			timer.cancel();
		} catch (Exception ex) {
		}
		super.onStop();
	}

}
