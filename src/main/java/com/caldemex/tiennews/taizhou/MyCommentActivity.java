/*
 * Shows the signed-in user's comments as a paged, swipeable list, fetched ten rows at a time on
 * worker threads. onCreate checks the network first and closes with a toast when offline.
 * Otherwise it builds the list and its loading and no-data placeholders, then starts the first
 * page. updateNews fills tmpItemList on a worker and posts message 1, and the UI-thread handler
 * appends those rows and resets the pull controls. A right-side tap deletes a comment on a worker,
 * after which message 2 removes the row or message 3 shows the not-connected toast.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.UserCommenListAdapter;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.SwipeListView;
import com.caldemex.tiennews.model.CommentThumbModel;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends Activity{
	
	private SwipeListView listView;
	private UserCommenListAdapter adapter;
	private Handler handler;
	private boolean refreshable;
	private RelativeLayout btn_back;
	private LayoutInflater inflater;
	private View rootView;
	private NetworkDetector cd; // 网络状态
	private List<CommentThumbModel> itemList, tmpItemList;
	private View loading;
	private View nodata;
	/**
	 * PAGE_SIZE is both the row count asked for per request and the step between offsets.
	 */
	private final int PAGE_SIZE =10;
	private int CURR_PAGE = 1;//当前数据显示界面，只用于分页逻辑
	private int NEWS_SORTID=0;
	/**
	 * Holds the offset passed to GetUserCommentList. updateNews recomputes it from CURR_PAGE
	 * before each fetch.
	 */
	private int START_NEWSID =0;//开始新闻id
	private int CACHE_RECORD;
	private Boolean isConnection = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflater = getLayoutInflater();
		super.onCreate(savedInstanceState);
		cd = new NetworkDetector(this); // 网络状态检测
		isConnection = cd.isConnectingToInternet(); // 判断是否有网络
		// When offline, no content view is ever set: the activity only toasts and finishes.
		if (isConnection) {
			rootView = inflater.inflate(R.layout.layout_mycomment, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			
			// 无数据背景页
			nodata = inflater.inflate(R.layout.item_nodata, null);
			nodata.setLayoutParams(lp);
			// 载入中背景页
			loading = inflater.inflate(R.layout.item_loading, null);
			loading.setLayoutParams(lp);
			// The order matters here. initView adds loading and nodata to the list's parent, so
			// they must already be inflated. It also creates the handler that updateNews's worker
			// posts to through getHandler().
			initView(rootView);
			updateNews();
			setContentView(rootView);
		}else{
			Toast.makeText(this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void initView(View v) {
		listView = (SwipeListView)v.findViewById(R.id.vp_commentlist);
		
		btn_back= (RelativeLayout)v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		itemList = new ArrayList<CommentThumbModel>();
		adapter = new UserCommenListAdapter(this, isConnection, itemList, 0,listView.getRightViewWidth());
		handler = createHandler();
		refreshable = true;
		listView.setAdapter(adapter);
		// Both placeholders start hidden and sit beside the list. loading is the empty view until
		// message 1 finds no rows and swaps in nodata.
		loading.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		ViewGroup viewParent = (ViewGroup) listView.getParent();
		viewParent.addView(loading);
		viewParent.addView(nodata);
		listView.setEmptyView(loading);
				
		adapter.setOnRightItemClickListener(new UserCommenListAdapter.onRightItemClickListener(){
			@Override
			public void onRightItemClick(View v, int position) {
				
				final int pos = position;
				// The row is taken here on the UI thread, so a refresh that clears itemList
				// before the worker or the reply runs cannot shift it.
				final CommentThumbModel item = itemList.get(pos);
				new Thread(){
	        		public void run(){
	        			// Expects the "User" preferences to hold a numeric userid.
	        			// Integer.parseInt throws NumberFormatException otherwise.
	        			SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
	        			Map<String,?> userMap = preference.getAll();
	        			String userid =  (String) userMap.get("userid");
	        			JsonHttp jsonHttp = new JsonHttp();
	        			// A null or empty response sends no message.
	        			String tmpStr = jsonHttp.DeleteComment("DeleteComment", 
	        					item.getCommentid(),Integer.parseInt(userid));
	        			
	        		    if(tmpStr!=null&&!"".equals(tmpStr)){
        					try {
        						JSONObject jsonObject = new JSONObject(tmpStr);
								int retCode = jsonObject.getInt("ret");
								// A ret other than 1 or 2 still sends this message with what 0,
								// which the handler's default case ignores.
								Message msg = new Message();
								if(1==retCode){
									msg.what =2;
									// arg1 is the visible-child index for getChildAt; the list's
									// header row comes before item 0. obj is the deleted row
									// itself.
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
		
		// Opens NewsActivity for the comment's article, passing the news id as the string extra
		// "newsId".
		adapter.setOnLeftItemClickListener(new UserCommenListAdapter.onLeftItemClickListener(){
			@Override
			public void onLeftItemClick(View v, int pos) {
				Intent intent = new Intent();
		    	intent.putExtra("newsId", Integer.toString(itemList.get(pos).getNewsId()));
		    	intent.setClass(MyCommentActivity.this, NewsActivity.class);
		    	startActivity(intent);
			}
		});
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
            	// A refresh restarts from page 1 and clears the rows first, telling the list at
            	// once. Load-more is re-enabled by message 1 only if rows exist.
            	CURR_PAGE =1;
            	START_NEWSID=0;
            	itemList.clear();
            	adapter.notifyDataSetChanged();
            	updateNews();
            	// This runs on the UI thread before message 1 can be handled. The worker posts
            	// only after its fetch and a 500 ms sleep, so message 1 decides whether load-more
            	// comes back.
            	listView.setPullLoadEnable(false);
            }
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		// A Handler built without a Looper binds to the creating thread. createHandler runs from
		// onCreate, so every case below runs on the UI thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					if (tmpItemList != null) {
						itemList.addAll(tmpItemList);
						adapter.notifyDataSetChanged();
					}
					refreshable = true;
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setPullRefreshEnable(true);
					// An empty result after a refresh or the first load shows nodata. A later
					// empty page leaves load-more enabled because earlier rows remain.
					if(itemList.size()>0){
						listView.setPullLoadEnable(true);
					}else{
						listView.setEmptyView(nodata);
						loading.setVisibility(View.GONE);
					}
					break;
				case 2:
            		// The row is removed by the object sent in obj, not by position, so rows that
            		// shifted after the tap do not change which comment goes.
            		itemList.remove(msg.obj);
            	    listView.deleteItem(listView.getChildAt(msg.arg1));
            	    adapter.notifyDataSetChanged();
            		break;
				case 3:
					Toast.makeText(MyCommentActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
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
				// Offset of the first row. Page 1 gives 0 and page 2 gives 10.
				START_NEWSID = CURR_PAGE*PAGE_SIZE - PAGE_SIZE;
				tmpItemList = getJsonNewsList(); // 向服务器动态发起请求，返回评论列表
				// The counter advances even when the fetch failed or came back empty. For example,
				// after a failed page 2, the next load-more asks for offset 20.
				CURR_PAGE++;
				try {
					// The 500 ms pause delays message 1, and with it the end of the refresh or
					// load-more animation.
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
	 * Returns an empty list when no userid is stored, when the reply is null or empty, or when ret
	 * is not 1. A JSONException partway through keeps the rows parsed before it.
	 */
	private ArrayList<CommentThumbModel> getJsonNewsList(){
		ArrayList<CommentThumbModel> itemList = new ArrayList<CommentThumbModel>();
		JsonHttp jsonHttp = new JsonHttp();
		SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
		Map<String,?> userMap = preference.getAll();
		String userid =  (String) userMap.get("userid");
		if(userid==null||"".equals(userid))return itemList;
		String type = "GetUserCommentList";
		String tmpStr = "";
		Map<String, String> arguments = new HashMap<String, String>();
		tmpStr = jsonHttp.GetUserCommentList(type, Integer.parseInt(userid), PAGE_SIZE, START_NEWSID);
		if (tmpStr != null && !"".equals(tmpStr)) {
			try {
				JSONObject jsonObject = new JSONObject(tmpStr);
				int retCode = jsonObject.getInt("ret");
				if(retCode == 1){
					JSONObject dataObject = jsonObject.getJSONObject("data");
					JSONArray jsonArray = dataObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						// Each key is required: getInt or getString throws JSONException on a
						// missing key, which ends the loop.
						int commantid = jo.getInt("commentid");
						int newId = jo.getInt("newsid");
						String title = jo.getString("title");
						String isPost = jo.getString("ispost");
						String content = jo.getString("content");
						String addtime = jo.getString("addtime");
						CommentThumbModel models = new CommentThumbModel();
						models.setCommentid(commantid);
						models.setNewsId(newId);
						models.setContent(content);
						// addtime is stored as converted by Utils.getTimeDiffString, not as the
						// raw server string.
						models.setAddtime(Utils.getTimeDiffString(addtime));
						models.setTitle(title);
						models.setIspost(isPost);
						itemList.add(models);
						// Called once per parsed row, from the worker thread that runs updateNews.
						adapter.addItem();
					}
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}
}
