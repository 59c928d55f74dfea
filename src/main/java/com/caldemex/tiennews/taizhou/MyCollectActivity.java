package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.MyCollectAdapter;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.control.SwipeListView;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's collected news in pages of 10. Fetches run on background threads, and results
 * reach the UI thread as handler messages: 1 = page loaded, 2 = item deleted, 3 = delete answered
 * with ret 2.
 */
public class MyCollectActivity extends Activity{
	
	private SwipeListView listView;
	private MyCollectAdapter adapter;
	private Handler handler;
	private boolean refreshable;
	private RelativeLayout btn_back;
	private LayoutInflater inflater;
	private View rootView;
	private NetworkDetector cd; // 网络状态
	private List<NewsThumbModel> itemList, tmpItemList;
	private View loading;
	private View nodata;
	private final int PAGE_SIZE =10;
	private int CURR_PAGE = 1;//当前数据显示界面，只用于分页逻辑
	private int NEWS_SORTID=0;
	private int START_NEWSID =0;//开始新闻id
	private int CACHE_RECORD;
	private int screenWidth;
	private boolean isWaitThread = false;
	private Boolean isConnection = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflater = getLayoutInflater();
		super.onCreate(savedInstanceState);
		cd = new NetworkDetector(this); // 网络状态检测
		isConnection = cd.isConnectingToInternet(); // 判断是否有网络
		if (isConnection) {
			rootView = inflater.inflate(R.layout.layout_collect, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			
			// 无数据背景页
			nodata = inflater.inflate(R.layout.item_nodata, null);
			nodata.setLayoutParams(lp);
			// 载入中背景页
			loading = inflater.inflate(R.layout.item_loading, null);
			loading.setLayoutParams(lp);
			getScreenWidth();
			// The count is waited for on a worker, so a slow network cannot freeze the screen.
			new Thread(){
				public void run(){
					waitThread();
				}
			}.start();
			initView(rootView);
			updateNews();
			setContentView(rootView);
		}else{
			Toast.makeText(this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Blocks the calling thread (the worker onCreate starts) until MyThread has stored the count
	 * in CACHE_RECORD. Only a negative count sets isWaitThread, so later calls skip the fetch.
	 */
	public void waitThread() {
		if (!isWaitThread) {
			CountDownLatch cdl = new CountDownLatch(1);
			MyThread myThread = new MyThread(cdl);
			myThread.start();
			try {
				// If interrupted, execution continues with whatever CACHE_RECORD holds at that
				// moment.
				cdl.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (CACHE_RECORD < 0) {
				isWaitThread = true;
			}
		}
	}
	
	public class MyThread extends Thread{
		
		private CountDownLatch cdl;
		
		public MyThread(CountDownLatch cdl) {
			this.cdl = cdl;
		}
		
		@Override
		public void run(){
			super.run();
			CACHE_RECORD = getNewsCount();
			// Counting down after the assignment makes CACHE_RECORD visible to the thread
			// returning from await().
			cdl.countDown();
		}
		
	}
	
	/**
	 * Returns 0 when offline, when no answer comes, when ret is not 1, or when the JSON cannot be
	 * parsed.
	 */
	private int getNewsCount() {
		int NEWS_RECORD = 0;
		isConnection = cd.isConnectingToInternet(); // 判断是否有网络
		if (isConnection) {
			JsonHttp jsonHttp = new JsonHttp();
			String tmpStr = jsonHttp.GetNewsCount("GetNewsCount",NEWS_SORTID);
			try {
				JSONObject jsonObject = new JSONObject(tmpStr);
				int retCode = jsonObject.getInt("ret");
				if (retCode == 1) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					NEWS_RECORD = dataObject.getInt("record");
				}
			} catch (Exception e) {
				// Also no answer at all (null): MyThread must still count down.
				e.printStackTrace();
			}
		}
		return NEWS_RECORD;
		
	}

	private void initView(View v) {
		listView = (SwipeListView)v.findViewById(R.id.vp_newslist);
		// The swipe action area is a quarter of the screen, e.g. 1080 px wide gives 270 px. It
		// relies on getScreenWidth() having run first in onCreate.
		listView.setRightViewWidth(screenWidth/4);
		
		btn_back= (RelativeLayout)v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mBack);
		
		itemList = new ArrayList<NewsThumbModel>();
		adapter = new MyCollectAdapter(this, isConnection, itemList, 0,listView.getRightViewWidth());
		handler = createHandler();
		refreshable = true;
		listView.setAdapter(adapter);
		listView.setEmptyView(loading);
		loading.setVisibility(View.GONE);
		// The loading and nodata views are added to the list's parent so that the list can show
		// them in its place while it is empty.
		ViewGroup viewParent = (ViewGroup) listView.getParent();
		viewParent.addView(loading);
		viewParent.addView(nodata);
		listView.setEmptyView(loading);
		
		listView.setXListViewListener(new XListView.IXListViewListener(){
        	/**
             * Runs on the UI thread when the listview is scrolled to the bottom.
             */
            public void onLoadMore() {
            	// No pull to refresh while this page is on its way: both fetches share the
            	// page counter and tmpItemList.
            	listView.setPullRefreshEnable(false);
            	updateNews();
            }
            
            /**
             * Runs on the UI thread when the listview is scrolled to the top.
             */
            public void onRefresh() {
            	// A refresh restarts from page 1 and clears the rows before the new fetch; the
            	// list is told at once. Load-more stays off until message 1 finds rows.
            	CURR_PAGE =1;
            	START_NEWSID=0;
            	itemList.clear();
            	adapter.notifyDataSetChanged();
            	updateNews();
            	listView.setPullLoadEnable(false);
            }
        });
		
		listView.setPullLoadEnable(false);
		
		adapter.setOnRightItemClickListener(new MyCollectAdapter.onRightItemClickListener(){
			@Override
			public void onRightItemClick(View v, int position) {
				final int pos = position;
				// The row is taken here on the UI thread, so a refresh that clears itemList
				// before the worker or the reply runs cannot shift it.
				final NewsThumbModel item = itemList.get(pos);
				new Thread(){
	        		public void run(){
	        			SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
	        			Map<String,?> userMap = preference.getAll();
	        			String userid =  (String) userMap.get("userid");
	        			JsonHttp jsonHttp = new JsonHttp();
	        			String tmpStr = jsonHttp.DeleteCollect("DeleteCollect", item.getNewsId(),Integer.parseInt(userid));
	        		    // A null or empty response sends no message, so the row stays in the list.
	        		    if(tmpStr!=null&&!"".equals(tmpStr)){
        					try {
        						JSONObject jsonObject = new JSONObject(tmpStr);
								int retCode = jsonObject.getInt("ret");
								Message msg = new Message();
								if(1==retCode){
									msg.what =2;
									// arg1 is the row's index among visible children, for
									// getChildAt; the list's header row comes before item 0.
									// obj is the deleted row itself.
									msg.arg1 = pos+listView.getHeaderViewsCount()-listView.getFirstVisiblePosition();
									msg.obj = item;
								}else if(2==retCode){
									msg.what =3;
								}
								handler.sendMessage(msg);
        					} catch (JSONException e) {
        						e.printStackTrace();
        					}
	        			}
	        		}
	        	}.start();
			}
		});
		
		adapter.setOnLeftItemClickListener(new MyCollectAdapter.onLeftItemClickListener(){

			@Override
			public void onLeftItemClick(View v, int pos) {
				Intent intent = new Intent();
		    	intent.putExtra("newsId", Integer.toString(itemList.get(pos).getNewsId()));
		    	intent.setClass(MyCollectActivity.this, NewsActivity.class);
		    	startActivity(intent);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// tmpItemList is null when the response was null or empty. Nothing is
					// appended, but the refresh and load-more state is still reset.
					if (tmpItemList != null) {
						itemList.addAll(tmpItemList);
						adapter.notifyDataSetChanged();
					}
					refreshable = true;
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setPullRefreshEnable(true);
					// Load-more is enabled only once rows exist. An empty result switches the
					// empty view from loading to nodata.
					if(itemList.size()>0){
						listView.setPullLoadEnable(true);
					}else{
						listView.setEmptyView(nodata);
						loading.setVisibility(View.GONE);
					}
					break;
				case 2:
            		itemList.remove(msg.obj);
            	    listView.deleteItem(listView.getChildAt(msg.arg1));
            	    adapter.notifyDataSetChanged();
            		break;
				case 3:
					Toast.makeText(MyCollectActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
            		break;
				default:
					break;
				}
			}
		};
		return handler;
	}

	public Handler getHandler() {
		return handler;
	}
	
	private void updateNews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Offset of the first row. Page 1 gives 0 and page 3 gives 20.
				START_NEWSID = CURR_PAGE*PAGE_SIZE - PAGE_SIZE;
				tmpItemList = getJsonNewsList(); // 向服务器动态发起请求，返回新闻列表
				// The page advances even when the fetch returned nothing, so the next load-more
				// asks for the following page.
				CURR_PAGE++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}).start();
	}
	   
	/**
	 * Returns an empty list when no userid is stored and null on a null or empty response. If the
	 * JSON fails partway, it returns the rows parsed so far.
	 */
	private ArrayList<NewsThumbModel> getJsonNewsList(){
		ArrayList<NewsThumbModel> itemList = new ArrayList<NewsThumbModel>();
		JsonHttp jsonHttp = new JsonHttp();
		SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
		Map<String,?> userMap = preference.getAll();
		String userid =  (String) userMap.get("userid");
		// userid is stored as a String and must parse as an int below.
		if(userid==null||"".equals(userid))return itemList;
		String type = "GetCollectList";
		String tmpStr = "";
		Map<String, String> arguments = new HashMap<String, String>();
		tmpStr = jsonHttp.GetCollectList(type,Integer.parseInt(userid), PAGE_SIZE, START_NEWSID);
		if (tmpStr != null && !"".equals(tmpStr)) {
			try {
				JSONObject jsonObject = new JSONObject(tmpStr);
				int retCode = jsonObject.getInt("ret");
				if(retCode == 1){
					JSONObject dataObject = jsonObject.getJSONObject("data");
					JSONArray jsonArray = dataObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						int newsId = jo.getInt("newsid");
						String title = jo.getString("title");
						String addtime = jo.getString("addtime");
						NewsThumbModel models = new NewsThumbModel();
						models.setNewsId(newsId);
						models.setTitle(title);
						models.setAddtime(addtime);
						itemList.add(models);
					}
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			itemList = null;
		}
		return itemList;
	}
	
	View.OnClickListener mBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();;
		}
	};
	
	/**
	 * Display.getSize needs API 13, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi")
	void getScreenWidth(){
		Point size = new Point();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		screenWidth = size.x;
	}
}
