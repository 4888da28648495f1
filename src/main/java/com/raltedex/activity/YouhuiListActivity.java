/*
 * Shows a paged, pull-to-refresh list of Youhui entries fetched from the configured server.
 * onCreate reads the merchant, key, quan and cate filters from the launching Intent and builds the
 * JSON request object req with getJSONJsonObject. It then wires the list's refresh and page-change
 * callbacks to start a LoadYouhuiTask. Each task fetches one page in the background and stores the
 * page metadata in pageInfo. On the UI thread it appends the items to youhuiList, which the
 * adapter renders. req and youhuiList are shared by the activity and every task, so a refresh must
 * clear the list before it loads page 1.
 */
package com.raltedex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltedex.adapter.BindYouhuiListAdapter2;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Youhui;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.JSONReader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YouhuiListActivity extends TabBaseActivity{
	private PullToRefreshListView list;
	private List<Youhui> youhuiList;
	private BindYouhuiListAdapter2 adapter;
	private JSONObject req;
	private Button sp;
	private Button sp2;
	private ImageView youhui_empty_pic;
	/**
	 * These ids are zero when the Intent carries none, and for quan_id and cate_id the buttons
	 * then show the catch-all label. Each request built by getJSONJsonObject copies them, together
	 * with key.
	 */
	private int cate_id=0;
	private int quan_id=0;
	private String key="";
	private double latitude;
	private double longitude;
	private int merchant_id = 0;
	
	/**
	 * Filled by doInBackground from the response's page object. onPostExecute reads page_total
	 * from it to set the list's page count.
	 */
	private FHashMap pageInfo ;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_list);
		this.tab_btn_index=R.id.tab_home;
		super.initToolBar();
		
		// A non-zero merchant_id hides both the search and the category bars, leaving the merchant
		// id as the filter sent with every request.
		if(getIntent().getIntExtra("merchant_id", 0)!=0){
			merchant_id=getIntent().getIntExtra("merchant_id", 0);
			LinearLayout soushuo_layout = (LinearLayout) findViewById(R.id.soushuo_layout);
			soushuo_layout.setVisibility(View.GONE);
			LinearLayout classif_layout = (LinearLayout) findViewById(R.id.classif_layout);
			classif_layout.setVisibility(View.GONE);
		}
		
		if(getIntent().getStringExtra("key") != null){
			key = getIntent().getStringExtra("key");
			EditText daohan_search_text = (EditText) this.findViewById(R.id.daohan_search_text);
			daohan_search_text.setText(key);
			// This request is built before quan_id and cate_id are read below, so it still carries
			// zero for both.
			req = getJSONJsonObject();
		}
		
		this.findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                    	YouhuiListActivity.this.finish();
                    }
                }
            );
		
		sp =(Button) this.findViewById(R.id.quan);
		quan_id = getIntent().getIntExtra("quan_id", 0);
		if(quan_id==0)
			sp.setText("全部商圈");
		else
			sp.setText(getIntent().getStringExtra("quan_name"));
		
		sp.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	Intent itemintent = new Intent();
					itemintent.setClass(YouhuiListActivity.this, QuanListActivity.class);
					startActivity(itemintent);
                }
            }
        );
		
		sp2 = (Button) this.findViewById(R.id.cate);
		cate_id = getIntent().getIntExtra("cate_id", 0);
		if(cate_id==0)
			sp2.setText("全部分类");
		else
			sp2.setText(getIntent().getStringExtra("cate_name"));
		sp2.setOnClickListener(
            new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	Intent itemintent = new Intent();
					itemintent.setClass(YouhuiListActivity.this, CateListActivity.class);
					itemintent.putExtra("cate_type", 0);
					// Forwards the caller's cate_pid unchanged to the category picker.
					itemintent.putExtra("cate_pid", getIntent().getIntExtra("cate_pid", 0));
					itemintent.putExtra("type", 2);
					startActivity(itemintent);
                }
            }
        );
		
		// Rebuilt after the Intent's quan_id and cate_id are stored, so the first load carries
		// them.
		req = getJSONJsonObject();
		 
		this.findViewById(R.id.daohan_search).setOnClickListener(
		            new View.OnClickListener()
		            {
		                public void onClick(View v)
		                {
		                	String search_text = ((EditText)YouhuiListActivity.this.findViewById(R.id.daohan_search_text)).getText().toString();
		                	// The typed text replaces key, and req is rebuilt so the reload sends
		                	// the new keyword together with the current filters.
		                	YouhuiListActivity.this.key = search_text;
		                	
                			req = getJSONJsonObject();
                			list.reLoad();
                			
		                }
		            }
        );
 
		
	   
	    youhui_empty_pic = (ImageView) this.findViewById(R.id.youhui_empty_pic);
	    youhui_empty_pic.setVisibility(View.GONE);	 
	    list = (PullToRefreshListView) this.findViewById(R.id.list);		
		
		youhuiList = new ArrayList<Youhui>();		
		adapter = new BindYouhuiListAdapter2(this,youhuiList,list);		
		// The adapter keeps the coordinates copied here, while every request built by
		// getJSONJsonObject reads raltedexApp again.
		latitude = raltedexApp.latitude;
		longitude = raltedexApp.longitude;
		adapter.latitude = latitude;
		adapter.longitude = longitude;
		list.setOnRefreshListener(
	           	new PullToRefreshListView.OnRefreshListener() 
		          {
		        	  public void onRefresh()
		        	  {        
		        		  
		        		  // A refresh empties the shared list and resets paging to page 1 before
		        		  // loading. The task's addAll then replaces the data rather than
		        		  // extending it.
		        		  youhuiList.clear();
		        		  adapter.notifyDataSetChanged();
		        		  list.setTotalPage(0);
		        		  list.setCurrentPageIndex(1);
		        		  new LoadYouhuiTask(req).execute();		        		  
		        	  }
		        	  
		        	  public void onPageChanging(Integer pageIndex)
		        	  {      
		        		  // A page change keeps the existing items. For example, 10 items on page
		        		  // 1 plus 10 from page 2 give 20 rows.
		        		  new LoadYouhuiTask(req).execute();
		        	  }
		          }
		     );
		
			list.setAdapter(adapter);
	 		list.reLoad();
	 		
	 }
	 
      public class LoadYouhuiTask extends AsyncTask<Integer,Void,Integer>
      {
          private final static int STATE_ERROR = 0;
          private final static int STATE_FINISH = 1;          
          private Dialog dialog;  
          private JSONObject jb;
          private List<Youhui> lists;
          int position; 
          /**
           * jb is the request object passed in, not a copy, so the page number put into it later
           * also stays in that object for later loads.
           */
          public LoadYouhuiTask(JSONObject jsonobject){
        	  jb=jsonobject;
          }
           @Override
          protected void onPreExecute()
          {
                // Cancel the previous load, if any, before this one becomes current
                try
                {
                	// If currentTask is still null, the resulting NullPointerException is caught
                	// and ignored, so the first load goes ahead.
                	YouhuiListActivity.this.currentTask.cancel(true);
                }
                catch (Exception e)
                {
	
                }
                YouhuiListActivity.this.currentTask = this;	          
            
                super.onPreExecute();
          }
           
	       @Override
	       protected Integer doInBackground(Integer... params)
	       {
	    	    // The page index is read from the list when the task runs, not when it was
	    	    // created.
	    	    int page=list.getCurrentPageIndex();
			    Integer state = STATE_ERROR;
				try
				{
		        	   jb.put("page", page);
		        	   // The serialized request goes to the configured server_url, and a null
		        	   // result is treated as an error.
		        	   JSONObject json=JSONReader.readJSON(YouhuiListActivity.this.getApplicationContext(),raltedexApp.getConfig().getProperty("server_url"),jb.toString(), true); 
		        	   if(json!=null){
		        				   lists=JSONReader.jsonToListYouhui(json.getJSONArray("item"));
		        				   pageInfo=JSONReader.jsonToMap((JSONObject) json.get("page"));
		        				   
		        				   state=STATE_FINISH;
		        	   }
		        	   else
		        	   {
		        		   state = STATE_ERROR;
		        	   }
		        	                  
		            }
			        catch (Exception e)
			        {
			             // Any exception here, such as a missing item or page key, leaves the
			             // result at STATE_ERROR, and lists stays unset.
			             state = STATE_ERROR;
			        }
			        

			    
			    return state;
	       }
	 
	        @Override
	        protected void onPostExecute(Integer result)
	        {
	            
	            try
	            {
		            if(dialog!=null)
		            {
		            	dialog.dismiss();
		            }	           
		            if(result == null)
	  		      	   { 
	  		      		Toast.makeText(YouhuiListActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_LONG).show();
	  		      	   } 
	  		        else
	  		      	  {
	  		      			switch (result)
	  			        	{				        	
	  			        	case STATE_ERROR:				        		
	  				        		Toast.makeText(YouhuiListActivity.this.getApplicationContext(), "处理过程发生错误!", Toast.LENGTH_LONG).show();									        		
	  				        		list.onRefreshComplete(false);
	  				        		break;									        		
	  				        case STATE_FINISH:
		  				           // Appends to whatever is already shown, which is empty after a
		  				           // refresh.
		  				           youhuiList.addAll(lists);
		  				           	 // The empty check covers the whole list, not just this page,
		  				           	 // so the placeholder appears only when nothing at all has
		  				           	 // loaded.
		  				           	 if(youhuiList.size()==0)
		  				           	 {		  				           		
		  				           		 youhui_empty_pic.setVisibility(View.VISIBLE);
		  				           		 list.setVisibility(View.GONE);
		  				           		Toast.makeText(YouhuiListActivity.this.getApplicationContext(), "没有折扣劵", Toast.LENGTH_LONG).show();
		  				           	 }
		  				           	 else
		  				           	 {
		  				           		youhui_empty_pic.setVisibility(View.GONE);
		  				           		list.setVisibility(View.VISIBLE);
		  				           	 } 
				  				          
				  				     adapter.notifyDataSetChanged();
				  				     // If page_total is missing or not numeric, the exception is
				  				     // caught below and onRefreshComplete(true) is never called
				  				     // for this load.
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
	            super.onPostExecute(result);
	        }
	  }  
      public JSONObject getJSONJsonObject(){
         	 // The local req shadows the field, and callers assign the result themselves. A
         	 // JSONException is printed, and the object is returned with whatever keys were
         	 // already put.
         	 JSONObject req = new JSONObject();     	  
       	   try
    	   {
       		   req.put("act","youhuilist");
    		   req.put("email",raltedexApp.getUser_name());
    		   req.put("pwd", raltedexApp.getUser_pwd());
    		   req.put("m_latitude",raltedexApp.latitude);
   			   req.put("m_longitude",raltedexApp.longitude);    			   
   			   req.put("cur_city_id", raltedexApp.getCurCityId());
   			   req.put("quan_id",quan_id);	
   			   req.put("cate_id", cate_id);		   
   			   req.put("keyword", key);
   			   req.put("merchant_id", merchant_id);
   			 }
		   catch (JSONException e)
		   {
	   			e.printStackTrace();
		   }
       	   return req;
      }
}
