/*
 * Shows a paged list of nearby offers (coupons, group buys, vouchers, events or merchants) inside
 * a latitude/longitude box around the user or a map-chosen point. A dropdown of tag buttons picks
 * the server action `act`. getJSONJsonObject snapshots the action, box and user into `req`, and
 * LoadDataTask posts it with the current page number. On the UI thread the task fills the matching
 * list, builds a new BindNearByAdapter with a type code and toggles the empty picture. The map
 * activity can return a new box and centre, which rebuild `req` and reload the list.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltedex.adapter.BindNearByAdapter;
import com.raltedex.entity.Category;
import com.raltedex.entity.Events;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.entity.Merchant;
import com.raltedex.entity.Range;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyDiscountActivity extends TabBaseActivity{
	/**
	 * Dialog ids that MyBaseAdapter compares against to choose between the category list and the
	 * range list.
	 */
	private static final int CatesDialog = 1;
	private static final int RangeDialog = 2;
	/**
	 * Server action name sent as "act"; onPostExecute also compares against it to pick which list
	 * to fill and which adapter type code to use.
	 */
	private String act; 
	private PullToRefreshListView list;
	private List<Category> CateList;
    private List<Range> RangeList;
    private List<Youhui> youhuiList;
    private List<Goods> goodsList;
    private List<Events> eventsList;
    private List<Merchant> merchantsList;
    private BindNearByAdapter adapter;
	/**
	 * Paging map parsed from the response's "page" object; its "page_total" sets the list's page
	 * count.
	 */
	private FHashMap pageInfo;  
	/**
	 * Request built by getJSONJsonObject; it holds copies of the fields, so it must be rebuilt
	 * whenever act, cate_id or the box changes.
	 */
	private JSONObject req;
	private TextView addr_text;		//位置文字
	private ImageView youhui_empty_pic;		//无优惠-缺省图
	
	double latitude_top = 0;	//加载4边的纬度 top
	double latitude_bottom = 0;	//加载4边的纬度 bottom
	double longitude_left = 0;	//加载4边的经度 left
	double longitude_right = 0;	//加载4边的经度 right
	
	double latitude = 0;	//中心点纬度
	double longitude = 0;	//中心点经度
	int zoom_level = 15;	//当前地图缩放等级
	
	String addr = "";	//地址文字
	int cate_id = 0;	//分类id

	
	private TextView IndexText;
	private ScrollView scrollviewgone;
	private LinearLayout listItems;
	/**
	 * Dropdown state: 0 means hidden, 1 means shown; the title click and tag clicks keep it in
	 * step with the views' visibility.
	 */
	private int is_Click=0;
	private String[] tags = {"附近的优惠券","附近的团购","附近的代金券","附近的活动", "附近的商家"};
	/**
	 * Adapter type code of the chosen tag, passed to the map activity; it stays -1 until a tag is
	 * clicked.
	 */
	private int index = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_discount);
		tab_btn_index=R.id.tab_nearbydiscount;
		super.initToolBar();
		// Starts on the coupon action, matching the adapter created below with type 0.
		act = "nearbyyouhui";
	
		//话题处理
		IndexText = (TextView)findViewById(R.id.IndexText);
        IndexText.setText("附近的优惠");
   		scrollviewgone = (ScrollView)findViewById(R.id.scrollviewgone);
   		listItems = (LinearLayout)findViewById(R.id.listItems);
   		
   		// Toggles the tag dropdown on each click, swapping the title background to match the open
   		// or closed state.
   		IndexText .setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(is_Click==0){
					IndexText.setBackgroundResource(R.drawable.ico_tags_title_0);
					scrollviewgone.setVisibility(View.VISIBLE);
	   		    	listItems.setVisibility(View.VISIBLE);
	   		    	is_Click=1;
				}
				else{
					IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
					scrollviewgone.setVisibility(View.GONE);
					listItems.setVisibility(View.GONE);	
					is_Click=0;
				}
			}
		});
        // One transparent button per tag; the tag string is stored as the view tag so
        // tagsOnClickListener can match it back to an action.
        for( int i=0; i<tags.length; i++  )
		{
        	Button tags_btn = new Button(this); 
    		tags_btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		tags_btn.setPadding(0 , 10, 0 , 0);
    		tags_btn.setBackgroundColor(Color.TRANSPARENT);
    		tags_btn.setText(tags[i]);
    		tags_btn.setTextSize(16);
    		tags_btn.setTag(tags[i]);
    		tags_btn.setOnClickListener(new tagsOnClickListener());
    		tags_btn.setTextColor(Color.WHITE);
    		listItems.addView(tags_btn);
		}
		
		
		addr_text = (TextView) findViewById(R.id.addr_text);
		youhui_empty_pic = (ImageView)findViewById(R.id.youhui_empty_pic);
		youhui_empty_pic.setVisibility(View.GONE);
		
		list = (PullToRefreshListView)findViewById(R.id.list);
		
		youhuiList = new ArrayList<Youhui>();
		goodsList = new ArrayList<Goods>();
		eventsList = new ArrayList<Events>();
		merchantsList = new ArrayList<Merchant>();
		adapter = new BindNearByAdapter(this, youhuiList, list,0);
		
		// Centre defaults to the app's current position until the map page returns another.
		latitude = raltedexApp.latitude;
		longitude = raltedexApp.longitude; 
		zoom_level = 15;
			
		// The box is the centre plus or minus 0.2 degrees; for latitude 30.0 and longitude 120.0
		// it spans 29.8 to 30.2 and 119.8 to 120.2.
		latitude_top = latitude+0.2;
		latitude_bottom = latitude-0.2;
		longitude_left = longitude-0.2;
		longitude_right = longitude+0.2;
		
		// Built after the box is set so the first request carries it.
		req = getJSONJsonObject();
		
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
      	{
			@Override
            public void onRefresh()
            {
            	// A pull refresh clears the coupon list, resets paging to page 1 with no known
            	// total, then fetches with the current request.
            	youhuiList.clear();
                    adapter.notifyDataSetChanged();
                    list.setTotalPage(0);
                    list.setCurrentPageIndex(1);
                    new LoadDataTask(req).execute();
            }
          @Override
          public void onPageChanging(Integer pageIndex)
          {
          	// Paging reuses the same request; LoadDataTask writes the new page index into it
          	// before sending.
          	new LoadDataTask(req).execute();
          }
      	});
        
		list.setAdapter(adapter);	
		addr = raltedexApp.curAddr;
		addr_text.setText(addr);
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.next_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent itemintent = new Intent();
				itemintent.setClass(NearbyDiscountActivity.this,
						NearbyDiscountMapActivity.class);
				// The map page receives the adapter type code of the current tag.
				itemintent.putExtra("index",index);				
				startActivityForResult(itemintent, 1);
			}
		});
		list.reLoad();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Result code 1 means the map page returned a new box, centre, address and zoom; any other
		// result leaves the current query alone.
		if(resultCode==1){
			//数据从地图页跳转后重新赋值加载的
			latitude_top = data.getDoubleExtra("latitude_top",0);
			latitude_bottom = data.getDoubleExtra("latitude_bottom",0);
			longitude_left = data.getDoubleExtra("longitude_left",0);
			longitude_right = data.getDoubleExtra("longitude_right",0);
			
			latitude = data.getDoubleExtra("latitude",0);
			longitude = data.getDoubleExtra("longitude",0);
			addr = data.getStringExtra("addr");
			zoom_level = data.getIntExtra("zoom_level",15);
			
			addr_text.setText(addr);
			// Rebuilt because the old request still holds the previous box.
			req = getJSONJsonObject();
			list.reLoad();
		}
	}
  @Override
  protected void onPause() {
      super.onPause();
  }
  
  /**
   * Copies the action, city, login, box, the device's own position and category into a new JSON
   * object; a JSONException, e.g. from a NaN or infinite coordinate, is printed and the partly
   * filled object is still returned.
   */
  public JSONObject getJSONJsonObject(){
      JSONObject reqs = new JSONObject();
      try {
      	reqs.put("act",act);
      	reqs.put("city_id", raltedexApp.getCurCityId());
      	reqs.put("email", raltedexApp.getUser_name());
      	reqs.put("pwd", raltedexApp.getUser_pwd());
      	reqs.put("latitude_top", latitude_top);
      	reqs.put("latitude_bottom", latitude_bottom);
      	reqs.put("longitude_left", longitude_left);
      	reqs.put("longitude_right", longitude_right);
      	reqs.put("m_latitude", raltedexApp.latitude);
      	reqs.put("m_longitude", raltedexApp.longitude);
      	reqs.put("cate_id", cate_id);
      } catch (JSONException e) {
          e.printStackTrace();
      }
      return reqs;
  }
  /**
   * Fetches one page for a request in the background and rebinds the list on the UI thread.
   */
  public class LoadDataTask extends AsyncTask<String, Void, Integer>
  {
  	private JSONObject jb;
      public LoadDataTask(JSONObject jsonobject)
      {
          jb = jsonobject;
      }
      private Dialog dialog;
      private JSONObject resp;
      private static final int STATE_ERROR = 0;
      private static final int STATE_FINISH = 1;
      @Override
      protected void onPreExecute()
      {      	
      	// Cancels whichever task is stored in currentTask so that only the newest request stays
      	// active; the exception is ignored, for example when there is no earlier task.
      	try {
				currentTask.cancel(true);
			} catch (Exception e) {
			}
          currentTask = this;
      }

      @Override
      protected Integer doInBackground(String... params)
      {
      	// Page index comes from the list widget, which onRefresh resets to 1 and paging advances.
      	int page = list.getCurrentPageIndex();
          Integer result;
          try
          {
              // Writes the page into the shared request object, so later tasks built from the same
              // `req` overwrite it.
              jb.put("page",page);
              JSONObject jsonObject = JSONReader.readJSON(getApplicationContext(), raltedexApp.getConfig().getProperty("server_url"), jb.toString(), true);
              if (jsonObject != null)
              {
            	  resp = jsonObject; // 列表在 UI 线程更新
	                // A missing or non-object "page" throws here and falls into STATE_ERROR.
	                pageInfo = JSONReader.jsonToMap((JSONObject) jsonObject.get("page"));
	                result = STATE_FINISH;
              }else{
              	result = STATE_ERROR;
              }
          } catch (Exception e){
          	result = STATE_ERROR;
          }
          return result;
      }

      @Override
      protected void onPostExecute(Integer result)
      {
          try
          {
              if (dialog != null)
              {
                  dialog.dismiss();
              }
              if (result == null)
              {
                  Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
              }
              else{
                  switch (result)
                  {
                      case STATE_ERROR:
                          Toast.makeText(getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();
                          list.onRefreshComplete(false);
                          break;

                      case STATE_FINISH:
            	  // Each action refills its own list and creates a new adapter whose type code
            	  // matches the tag index: coupons 0, events 1, group buys 2, vouchers 3,
            	  // merchants 4. Vouchers and group buys share goodsList.
            	  if (act.equals("nearbyyouhui")){
	                    youhuiList.clear();
	                    youhuiList.addAll(JSONReader.jsonToListYouhui(resp.getJSONArray("item")));
	                    adapter = new BindNearByAdapter(NearbyDiscountActivity.this, youhuiList, list,0);
            	  }else if (act.equals("eventlist")){
            		  	eventsList.clear();
            		  	eventsList.addAll(JSONReader.jsonToListEvents(resp.getJSONArray("item")));
            		  	adapter = new BindNearByAdapter(NearbyDiscountActivity.this, eventsList, list,1);
            	  }else if (act.equals("nearbygoodses")){
            		  	goodsList.clear();
            		  	goodsList.addAll(JSONReader.jsonToListGoods(resp.getJSONArray("item")));
            		  	adapter = new BindNearByAdapter(NearbyDiscountActivity.this, goodsList, list,2);
            	  }else if (act.equals("daijinlist")){
            		  	goodsList.clear();
            		  	goodsList.addAll(JSONReader.jsonToListGoods(resp.getJSONArray("item")));
        		  		adapter = new BindNearByAdapter(NearbyDiscountActivity.this, goodsList, list,3);
            	  }else if (act.equals("merchantlist")){
            		  	merchantsList.clear();
        		  		merchantsList.addAll(JSONReader.jsonToListMerchant(resp.getJSONArray("item")));
        		  		adapter = new BindNearByAdapter(NearbyDiscountActivity.this, merchantsList, list,4);
            	  }
                    	// An empty result hides the list, shows the empty picture and toasts a
                    	// message naming the kind of item; a non-empty result restores the list.
                    	if (act.equals("nearbyyouhui")){
          					  		if(youhuiList.size()==0)
              						{
          						  		youhui_empty_pic.setVisibility(View.VISIBLE);
              						  list.setVisibility(View.GONE);
              						  Toast.makeText(getApplicationContext(), "没有折扣券", Toast.LENGTH_LONG).show();
              						}
              						else{
              							youhui_empty_pic.setVisibility(View.GONE);
              							list.setVisibility(View.VISIBLE);
              						}
          					}else if (act.equals("eventlist")){
          						if(eventsList.size()==0)
          						{
          							youhui_empty_pic.setVisibility(View.VISIBLE);
          						  list.setVisibility(View.GONE);
          						  Toast.makeText(getApplicationContext(), "没有活动", Toast.LENGTH_LONG).show();
          						}
          						else{
          							youhui_empty_pic.setVisibility(View.GONE);
          							list.setVisibility(View.VISIBLE);
          						}
	          				}else if (act.equals("nearbygoodses")){
	          					  	if(goodsList.size()==0)
	          						{
	      						  		youhui_empty_pic.setVisibility(View.VISIBLE);
	          						  list.setVisibility(View.GONE);
	          						  Toast.makeText(getApplicationContext(), "没有团购", Toast.LENGTH_LONG).show();
	          						}
	          						else{
	          							youhui_empty_pic.setVisibility(View.GONE);
	          							list.setVisibility(View.VISIBLE);
	          						}
	          				}else if (act.equals("daijinlist")){
	          					  	if(goodsList.size()==0)
	          						{
	      						  		youhui_empty_pic.setVisibility(View.VISIBLE);
	          						  list.setVisibility(View.GONE);
	          						  Toast.makeText(getApplicationContext(), "没有代金劵", Toast.LENGTH_LONG).show();
	          						}
	          						else{
	          							youhui_empty_pic.setVisibility(View.GONE);
	          							list.setVisibility(View.VISIBLE);
	          						}
	          				}else if (act.equals("merchantlist")){
	    			  				if(merchantsList.size()==0)
	    							{
    						  			youhui_empty_pic.setVisibility(View.VISIBLE);
	    							  list.setVisibility(View.GONE);
	    							  Toast.makeText(getApplicationContext(), "没有商家", Toast.LENGTH_LONG).show();
	    							}
	    							else{
	    								youhui_empty_pic.setVisibility(View.GONE);
	    								list.setVisibility(View.VISIBLE);
	    							}
	    				 	}   
                          // The centre is passed to the new adapter before it is attached.
                          adapter.latitude = latitude;
                          adapter.longitude = longitude;
                          list.setAdapter(adapter);
                          // Throws if pageInfo lacks "page_total" or it is not an integer; the
                          // outer catch prints it, and the refresh is then not marked complete.
                          list.setTotalPage(Integer.valueOf(pageInfo.get("page_total").toString()));
                          list.onRefreshComplete(true);
                          break;
                  }
              }
          }
          catch (Exception e)
          {
              e.printStackTrace();
          }
      }

  }
      /**
       * Maps the clicked tag text to a server action and adapter type code, closes the dropdown
       * and starts a fetch right away without going through the list's refresh.
       */
      class tagsOnClickListener implements OnClickListener{
          @Override 
          public void onClick(View v) {
          String name = v.getTag().toString();
          IndexText.setText(name);
          scrollviewgone.setVisibility(View.GONE);
          is_Click=0;
          IndexText.setBackgroundResource(R.drawable.ico_tags_title_1);
          // tags[1] maps to code 2 and tags[3] to code 1 because the codes follow the adapter
          // types and not the tag order.
          if(name.equals(tags[0])){
        	  act = "nearbyyouhui";
        	  index = 0 ;
          }
          else if(name.equals(tags[1])){
        	  act = "nearbygoodses";
        	  index = 2;
          }
          else if(name.equals(tags[2])){
        	  act = "daijinlist";
        	  index = 3;
          }
          else if(name.equals(tags[3])){
        	  act = "eventlist";
        	  index = 1;
          }
          else if(name.equals(tags[4])){
        	  act = "merchantlist";
        	  index = 4;
          }
          // Rebuilt so the new action goes out; the page index is whatever the list widget
          // currently holds.
          req = getJSONJsonObject();
    	  new LoadDataTask(req).execute();
          }
          }
    
  	/**
  	 * Lists names for a selection dialog; ID equal to CatesDialog reads CateList, and any other
  	 * value reads RangeList.
  	 */
  	public class MyBaseAdapter extends BaseAdapter {
  		int ID;
  		
  		public MyBaseAdapter(int dialogID){
  			ID = dialogID;
  		}
  		@Override
  		public long getItemId(int position) {
  			return position;
  		}
  		@Override
  		public Object getItem(int position) {
  			return ID==CatesDialog?CateList.get(position).getName():RangeList.get(position).getName();
  		}
  		@Override
  		public int getCount() {
  			return ID==CatesDialog?CateList.size():RangeList.size();
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			// A new TextView is made on every call; convertView is not reused.
  			TextView tv = new TextView(NearbyDiscountActivity.this);
  			if(ID==CatesDialog)
  				tv.setText(CateList.get(position).getName());
  			else
  				tv.setText(RangeList.get(position).getName());
  			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20);
  			return tv;
  		}
  	}

}
