/*
 * Shows one news category as a paged list of thumbnails and fetches each page from the server on a
 * background thread. onCreateView builds the view once and, when online, calls initView (list,
 * adapter, click routing, handler) and then updateNews. updateNews runs getJsonNewsList on a
 * worker thread, stores the page in tmpItemList and posts message 1. The handler appends that page
 * to itemList on the main thread and moves the offset START_NEWSID forward. initView must run
 * before updateNews, because the worker reaches the handler created there.
 */
package com.caldemex.tiennews.fragment.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.NewsThumbAdapter;
import com.caldemex.tiennews.common.AsyncTaskListener;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.LinkNewsActivity;
import com.caldemex.tiennews.taizhou.NewsByLinkActivity;
import com.caldemex.tiennews.taizhou.R;
import com.caldemex.tiennews.taizhou.SpecialActivity;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleFragment extends Fragment {

	/**
	 * Sent to the server as the page size, and also the starting value of DATA_RECORD.
	 */
	private final int PAGE_SIZE = 10;
	
	/** 当前页码 */
	private int CURR_PAGE = 1;
	/** 新闻分类id */
	private int NEWS_SORTID = 0;
	/** 请求新闻起始ID */
	private int START_NEWSID = 0;
	/** 数据总数 */
	private int DATA_RECORD = PAGE_SIZE;
	/**加载的数据个数*/
	private int DATA_NUM = 0;
	/** 缓存的数据总数 */
	private int CACHE_RECORD = 0;
	
	/** 待加载的数据集合 */
	private List<NewsThumbModel> itemList;
	/**
	 * The worker thread writes the last fetched page here, and message 1 reads it on the main
	 * thread; a failed fetch leaves an empty list.
	 */
	private List<NewsThumbModel> tmpItemList;
	
	private NewsThumbAdapter adapter;
	
	private NetworkDetector cd;
	/**
	 * Checked again on every onCreateView call, though the view is built only on the first call.
	 */
	private Boolean isConnection = false;			// 网络是否连接

	private XListView listView;
	private View rootView;
	private View loading; // 加载条
	private View nodata; // 无数据
	private TextView noData;
	/**
	 * Cleared by updateNews and set back by message 1, so a pull-to-refresh is ignored while a
	 * load runs.
	 */
	private boolean refreshable;
	private boolean isWaitThread = false;
    private boolean isSuccess = true; // 是否加载成功

	/**
	 * Set true in initView and again by the adapter's postExec callback after doSth finishes.
	 */
	private boolean mAsyncTaskFree; // 异步加载任务完成标志
	private Handler handler;
	/**
	 * Width of the default display in pixels, passed to the adapter before the list is filled.
	 */
	private int screenWidth;
	
	
	/**
	 * Used when the system recreates the fragment; NEWS_SORTID then comes from the arguments in
	 * onCreate.
	 */
	public TitleFragment() {
		super();
	}

	/**
	 * NEWS_SORTID is set here and kept in the arguments, which onCreate reads back when the system
	 * recreates the fragment with the no-arg constructor.
	 */
	public TitleFragment(int sortId) {
		super();

		this.NEWS_SORTID = sortId;
		Bundle args = new Bundle();
		args.putInt("sortId", sortId);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		cd = new NetworkDetector(getActivity());
		isConnection = cd.isConnectingToInternet();

		// The inflated view is kept in the field, so a later onCreateView returns it without
		// loading again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_thumb, container, false);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			// 无数据框
			nodata = inflater.inflate(R.layout.item_nodata, null);
			nodata.setLayoutParams(lp);
			// 加载条
			loading = inflater.inflate(R.layout.item_loading, null);
			loading.setLayoutParams(lp);

			// When offline, only a toast is shown and isSuccess becomes false; the list, adapter
			// and handler stay unset.
			if (isConnection) {
				
				getScreenWidth();
				initView(rootView);
				updateNews();
			} else {

				isSuccess = false;
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.not_connect),
						Toast.LENGTH_LONG).show();
			}

			// Remove this view from its parent if it already exists
			ViewGroup parent = (ViewGroup) rootView.getParent();
			// A view can have only one parent, so the kept rootView is detached before the new
			// container adds it.
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			NEWS_SORTID = getArguments().getInt("sortId");
		}

		@SuppressWarnings("unused")
		LayoutInflater inflater = LayoutInflater.from(getActivity());
	}


	private void initView(final View v) {

		listView = (XListView) v.findViewById(R.id.lv_thumb);
		itemList = new ArrayList<NewsThumbModel>();
		adapter = new NewsThumbAdapter(getActivity(),
				isConnection, itemList);
		adapter.setScreenWidth(screenWidth);
		// Taps are routed in this order: topicid > 0 opens SpecialActivity, then targetid 0 opens
		// NewsByLinkActivity, then targetid 1 opens LinkNewsActivity. Any other targetid does
		// nothing. For example, topicid 5 with targetid 1 still opens SpecialActivity.
		adapter.setOnLeftItemClickListener(new NewsThumbAdapter.onLeftItemClickListener() {
			@Override
			public void onLeftItemClick(View v, final int position) {
				final int index = position;
				if (itemList.get(index).getTopicid() > 0) {
					Intent intent = new Intent();
					intent.putExtra("topicId", itemList.get(index).getTopicid());
					intent.setClass(getActivity(), SpecialActivity.class);
					getActivity().startActivity(intent);
				}else if (itemList.get(index).getTargetid() == 0)
				{
					//跳转到内部newsactivity
					Intent intent = new Intent();
					intent.putExtra("newsId", Integer.toString(itemList.get(index).getNewsId()));
					intent.putExtra("sortId", NEWS_SORTID);
					intent.setClass(getActivity(), NewsByLinkActivity.class);
					getActivity().startActivity(intent);
					
				}else if (1 == itemList.get(index).getTargetid())
				// 跳转到外部网页
				{
					Intent intent = new Intent();
					intent.putExtra("linkurl", itemList.get(index).getLinkurl());
					intent.putExtra("title", itemList.get(index).getTitle());
					intent.putExtra("imgurl", itemList.get(index).getPicUrl());
					intent.putExtra("isNews", true);
					intent.setClass(getActivity(), LinkNewsActivity.class);
					getActivity().startActivity(intent);
				}
				
			}
		});
		// Created here on the main thread, so the worker's message 1 is handled on that thread,
		// where touching views is allowed.
		handler = createHandler();

		refreshable = true;
		mAsyncTaskFree = true;

		listView.setAdapter(adapter);

		// 初始化加载条和空数据框
		loading.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(loading);
		((ViewGroup) listView.getParent()).addView(nodata);
		// loading and nodata are added as siblings of the list; with loading as the empty view,
		// the spinner shows while the list has no items.
		listView.setEmptyView(loading);

		// 添加分页监听器
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A load still running ends this refresh with its own message 1; two loads at once
				// would both write tmpItemList and the offset.
				if (!refreshable) {
					return;
				}
				// 刷新动作
				// 刷新为重新初始化数据为第一页
				CURR_PAGE = 1;
				START_NEWSID = 0;
				// The list is cleared before the reload, so page one replaces the old items
				// instead of being appended.
				itemList.clear();
				adapter.notifyDataSetChanged();
				updateNews();
				// Load-more is turned off during a refresh; message 1 turns it back on if the new
				// page is not empty.
				listView.setPullLoadEnable(false);
			}

			// Requests the next page from the current START_NEWSID offset.
			@Override
			public void onLoadMore() {
				// 加载更多
				updateNews();
			}
		});
		listView.setPullLoadEnable(false);

	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// Only message 1 is handled; it is posted by the updateNews worker.
				switch (msg.what) {
				// 成功完成动作
				case 1:
					// 更新数据
					if (tmpItemList != null) {
						itemList.addAll(tmpItemList);
						adapter.notifyDataSetChanged();

						adapter.setCallBack(new AsyncTaskListener() {
							@Override
							public void postExec() {
								mAsyncTaskFree = true;
							}
						});
						adapter.doSth();

						loading.setVisibility(View.GONE);
						refreshable = true;
						listView.stopRefresh();
						listView.stopLoadMore();
						// The offset is the number of items shown: after pages of 10 and 10 items
						// it is 20, and the next request starts from 20.
						START_NEWSID = itemList.size();
					    // An empty page is the end of the data: load-more stays off until the next refresh.
					    listView.setPullLoadEnable(!tmpItemList.isEmpty());
					    // The toast shows only when earlier pages exist; if the first page is
					    // empty, the empty view switches to nodata instead.
					    if (tmpItemList.isEmpty() && !itemList.isEmpty()) {
					    	Toast.makeText(getActivity(), "已经是全部数据了！", Toast.LENGTH_LONG).show();
					    }

					    if (itemList == null || itemList.isEmpty()) {
					    	//无数据
					    	listView.setEmptyView(nodata);
					    	loading.setVisibility(View.GONE);
					    }
					} else {
						Toast.makeText(getActivity(), "已经是全部数据了！",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};

		return handler;
	}
	
	public Handler getHandler(){
		return handler;
	}

	
	/**
	 * 此方法用来进行数据加载
	 */
	private void updateNews(){
		
		// Set back to true by message 1.
		refreshable = false;
		// The network call runs off the main thread; the worker waits 500 ms before posting its
		// result.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				tmpItemList = getJsonNewsList();
				
				// 睡眠
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message message = new Message();
				message.what = 1;
				// Reads the handler field set in initView.
				getHandler().sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 此方法用来从服务端获取数据集合
	 * @return List<NewsThumbModel> 获取的数据集合
	 */
	private ArrayList<NewsThumbModel>getJsonNewsList(){
		
		// Shadows the field and starts empty. A null or empty response, ret other than 1, or
		// record <= 0 returns it empty. A JSONException partway through the array returns the
		// items parsed before it.
		ArrayList<NewsThumbModel>itemList = new ArrayList<NewsThumbModel>();
		JsonHttp jsonHttp = new JsonHttp();
		String result = jsonHttp.GetNewsList("GetNewsList", NEWS_SORTID, PAGE_SIZE, START_NEWSID);

		if (result != null && !"".equals(result)) {

			try {

				// 设定一些默认值
				DATA_NUM = 0;
				
				JSONObject jsonObject = new JSONObject(result);
				int retCode = jsonObject.getInt("ret");
				
				if (retCode == 1) {
					
					JSONObject dataObject = jsonObject.getJSONObject("data");
					// record is used only to decide whether "list" is read.
					DATA_RECORD = dataObject.getInt("record");

					if (DATA_RECORD > 0) {

						JSONArray jsonArray = dataObject.getJSONArray("list");

						for (int i = 0; i < jsonArray.length(); i++) {

							final JSONObject jo = (JSONObject) jsonArray.opt(i);

							// 新闻id
							int newsId = jo.getInt("newsid");
							// 新闻标题
							String title = jo.getString("title");
							// menuid
							int typeid = jo.getInt("typeid");
							// 新闻图片
							String picUrl = jo.getString("picurl");
							String picUrl2 = jo.getString("picurl2");
							String picUrl3 = jo.getString("picurl3");
							// 新闻链接
							String linkurl = jo.getString("linkurl");
							// 时间
							String addtime = jo.getString("addtime");
							// 评论数
							String comments = jo.getString("comments");
							
							//标签id
							int labelid = 0;
							// labelid and topicid are optional and default to 0; every other key
							// is read with getInt or getString, which throw JSONException when the
							// key is missing.
							if (jo.has("labelid"))
							{
								labelid =  jo.getInt("labelid");
							}
							
							//专题id
							int topicId = 0;
							if(jo.has("topicid")){
							topicId = jo.getInt("topicid");}
							
							//打开类型
							int targetid = jo.getInt("targetid");
							//标签名称labelname
							String labelname = jo.getString("labelname");
							//标签颜色labelcolor
							String labelcolor = jo.getString("labelcolor");
							
							NewsThumbModel models = new NewsThumbModel();
							models.setNewsId(newsId);
							models.setTitle(title);
							// labelcolor is read as "r,g,b", and each part is truncated to an int:
							// "255,128.9,0" gives Color.rgb(255, 128, 0).
							if (null != labelname && !"".equals(labelname))
							{
								models.setLabelname(labelname);
								//处理labelcolor
								String[]rgb = labelcolor.split(",");
								// An empty or malformed color leaves labelcolor unset, as for an item without a label.
								try {
									int r = (int)Double.parseDouble(rgb[0]);
									int g = (int)Double.parseDouble(rgb[1]);
									int b = (int)Double.parseDouble(rgb[2]);
									
									int color = Color.rgb(r,g,b);
									models.setLabelcolor(color);
								} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
									e.printStackTrace();
								}
							}
							
							models.setTypeid(typeid);
							models.setPicUrl(picUrl);
							models.setPicUrl2(picUrl2);
							models.setPicUrl3(picUrl3);
							models.setLinkurl(linkurl);
							models.setAddtime(addtime);
							models.setTargetid(targetid);
							models.setComments(comments);
							models.setTopicid(topicId);
							models.setLabelid(labelid);

							itemList.add(models);
							// Incremented once for each item added to the returned list.
							DATA_NUM++;
						}
						
					}
				}
		 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return itemList;
	}
	
	@SuppressLint("NewApi")
	void getScreenWidth() {

		// Fills size with the display's width and height in pixels; only the width is kept.
		Point size = new Point();
		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getSize(size);
		screenWidth = size.x;

	}

	/**
	 * False only when the first onCreateView call found no connection.
	 */
	public boolean isSuccess() {
		
		return isSuccess;
	}
}
