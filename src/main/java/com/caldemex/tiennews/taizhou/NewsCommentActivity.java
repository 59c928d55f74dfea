/*
 * Shows a paged list of comments for one news item. The activity reads the "newsId" string,
 * "newsTitle" and "comment_record" extras from the launching intent. When offline, it shows a
 * toast and closes. Otherwise initView wires the views and an adapter over itemList, then loads
 * the first page. Each page is fetched on a worker thread into tmpItemList and sent to the handler
 * as message 1. The handler appends the page to itemList and sets refreshable. onScroll starts the
 * next page when the last row is visible and refreshable is true. Because refreshable is cleared
 * before each load and set again only by the handler, at most one page request is in flight when
 * loads start from onScroll.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.CommentThumbAdapter;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.CommentThumbModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 评论列表
 * 
 */
public class NewsCommentActivity extends Activity implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private int newsId;			//新闻id
	private int record;

	private View rootView;
	private ScrollView scrollView;			//scrollview滚动视图控件

	TextView comment_newstitle;		//新闻标题控件
	TextView  comment_record;		//新闻评论数据控件
	private LinearLayout loading;			//滚动底部的加载条

	private final int PAGE_SIZE = 10;   	//分页加载后需要显示的评论列表条数
	private int CURR_PAGE = 1;			//评论列表分页第几页的值
	/**
	 * Holds the row offset sent to the server, derived from CURR_PAGE just before each fetch.
	 */
	private int START_NEWSID = 0;		//评论列表分页起始位置

	private ArrayList<CommentThumbModel> itemList;
	/**
	 * Written by the worker thread and read by the handler. Null means the request returned
	 * nothing, and a short list means the server has no more rows.
	 */
	private ArrayList<CommentThumbModel> tmpItemList;

	private ListView listView;    				//评论listview列表

	private Handler handler;				//评论列表多线程控制句柄
	private boolean isCollect = false;

	private Boolean isConnection = false; 				//来判断是否已经连网
	private NetworkDetector cd ;       //实例化一个网络检测器
	/**
	 * True lets onScroll start a load. It is false while a page is loading, and it also stays
	 * false after a page shorter than PAGE_SIZE.
	 */
	private boolean refreshable;	//是否加载更新数据

	TextView  add_comment;
	TextView  noData;
	
	CommentThumbAdapter adapter;
	View.OnClickListener mGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cd = new NetworkDetector(this);
        isConnection = cd.isConnectingToInternet();
        inflater = getLayoutInflater();
        
        if(isConnection){
        	rootView = inflater.inflate(R.layout.layout_newscommand, null);
            initView(rootView);
            setContentView(rootView); 
        }else{
        	Toast.makeText(this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			this.finish();
        }
	}
	
	View.OnClickListener mAddComment = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The news id arrives as a string extra; it is parsed and passed on as an int extra.
			int newsId = Integer.parseInt(NewsCommentActivity.this.getIntent().getStringExtra("newsId"));
			intent.putExtra("newsId",newsId);
			intent.setClass(NewsCommentActivity.this, AddCommentActivity.class);
			startActivity(intent);
		}
	};
	
	private void initView(View v) {
		
		//新闻标题
		comment_newstitle  = (TextView) v.findViewById(R.id.comment_newstitle);
		comment_newstitle.setText(this.getIntent().getStringExtra("newsTitle"));
		
		//新闻评论数量
		comment_record  = (TextView) v.findViewById(R.id.comment_record);
		comment_record.setText(String.valueOf(this.getIntent().getIntExtra("comment_record", 0)));
		
		//添加评论
		add_comment = (TextView) v.findViewById(R.id.add_comment);
		add_comment.setOnClickListener(mAddComment);
		
		//滚动条
		scrollView = (ScrollView) v.findViewById(R.id.scrollView);
		loading = (LinearLayout) v.findViewById(R.id.list_loading);
		listView = (ListView) v.findViewById(R.id.list_comment);
		
		RelativeLayout btn_back = (RelativeLayout) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mGoBack);

		//评论列表
		listView = (ListView) v.findViewById(R.id.list_comment);
		noData = (TextView) v.findViewById(R.id.tv_nodata);
		// This replaces the list_loading lookup above, so the handler and onScroll toggle the
		// R.id.loading view.
		loading = (LinearLayout) v.findViewById(R.id.loading);
		itemList = new ArrayList<CommentThumbModel>();
		// The adapter is built over itemList, so appending to that list and calling
		// notifyDataSetChanged shows the new rows.
		adapter = new CommentThumbAdapter(NewsCommentActivity.this, isConnection,itemList,0);
		// The handler is assigned before updateComments runs, because the worker posts through
		// getHandler.
		handler = createHandler();
		refreshable = true;
		listView.setAdapter(adapter);
		listView.setEmptyView(noData);
		listView.setOnScrollListener(this);		
		updateComments();
	}

	//创建处理评论列表加载结果的handler
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {
			
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						// A null page only hides the loading bar; in that case refreshable becomes
						// true, so the next scroll to the bottom tries again.
						if (tmpItemList != null) {
							itemList.addAll(tmpItemList);
							loading.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}else {
							loading.setVisibility(View.GONE);
						}
						// Lets onScroll start the next page again, unless the page came back
						// short of PAGE_SIZE: then every comment is in.
						refreshable = tmpItemList == null || tmpItemList.size() == PAGE_SIZE;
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

	//评论列表调用
	private void updateComments() {
		new Thread(new Runnable() {
			public void run() {
				//第几页
				START_NEWSID = CURR_PAGE * PAGE_SIZE - PAGE_SIZE;
				tmpItemList = getJsonCommentList();
				// The page counter advances even when the fetch returned null, so the next request
				// asks for the following offset.
				CURR_PAGE++;

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message message = new Message();
				message.what = 1;
				// The message is handled on the main thread, where the handler was created.
				getHandler().sendMessage(message);
			}
		}).start();
	}

	//评论列表调用
	private ArrayList<CommentThumbModel> getJsonCommentList() {
		// This local list shadows the field, so the adapter's list is changed only by the handler.
		ArrayList<CommentThumbModel> itemList = new ArrayList<CommentThumbModel>();
		JsonHttp jsonHttp = new JsonHttp();
		
		//新闻id
		int newsId = Integer.parseInt(this.getIntent().getStringExtra("newsId"));
		
		String result = jsonHttp.GetCommentList("GetCommentList", newsId,PAGE_SIZE,START_NEWSID);
		// A null or empty response returns null. A ret other than 1 returns an empty list, and a
		// JSON error returns the items parsed before it; the handler treats both as a short page
		// that ends paging.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int retCode = jsonObject.getInt("ret");

				if (retCode == 1) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					
					JSONArray jsonArray = dataObject.getJSONArray("list");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						
						
						int commantid = jo.getInt("commentid");
						String nickname = jo.getString("nickname");
						String faceurl = jo.getString("faceurl");
						String content = jo.getString("content");
						String addtime = jo.getString("addtime");

						CommentThumbModel models = new CommentThumbModel();
						models.setCommentid(commantid);
						models.setNickname(nickname);
						models.setFaceurl(faceurl);
						models.setContent(content);
						models.setAddtime(Utils.getTimeDiffString(addtime));

						itemList.add(models);
						adapter.addItem();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			itemList = null;
		}
		return itemList;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Fires when the last row is on screen, for example firstVisibleItem 7 plus
		// visibleItemCount 3 equals totalItemCount 10; an empty list never triggers.
		if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (totalItemCount != 0) && refreshable) {
			isConnection = cd.isConnectingToInternet();
			if(isConnection){
				// Cleared before the thread starts, so further onScroll calls during the load
				// start nothing; if offline, it stays true and a later scroll retries.
				refreshable = false;
				loading.setVisibility(View.VISIBLE);
				updateComments();
			}
		}
	}
}
