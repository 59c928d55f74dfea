/*
 * Shows a video news screen: a carousel of focus images sits in the header above a pull-to-refresh
 * news list, and both are filled from JSON fetched over the network. When offline, onCreate shows
 * a toast and finishes. Otherwise it starts a background fetch of the focus feed, which posts
 * message 2. On that message the handler builds the carousel pages, the page dots and the 5-second
 * auto-advance timer, then sets up the list, and the list setup starts the first page fetch. Each
 * news fetch runs on its own thread, leaves its result in tmpItemList and the page counters, and
 * posts message 1 so rows are appended on the UI thread.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.NewsThumbAdapter;
import com.caldemex.tiennews.adapter.ViewPagerAdapter;
import com.caldemex.tiennews.common.ImageLoader;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.MyFocusImage;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends Activity {
	private LayoutInflater layoutInflater;
	private View rootView;
	private View headview;
	private NetworkDetector cd;
	private Boolean isConnection;
	
	private final int PAGE_SIZE = 20;
	/**
	 * CURR_PAGE is the next page to request, counting from 1; START_NEWSID is the zero-based row
	 * offset sent with it and is derived from CURR_PAGE before each fetch.
	 */
	private int CURR_PAGE = 1;
	private int NEWS_SORTID = 0;
	private int START_NEWSID = 0;
	private int DATA_RECORD = PAGE_SIZE;
	private int DATA_NUM = 0;
	/**
	 * Count of parsed focus entries, set by the focus thread; it bounds both the page loop and the
	 * dot loop, so it has to equal focusList.size().
	 */
	private int FOCUS_RECORD = 0;
	private int CACHE_RECORD = 0;
	private int FOCUS_NUM = 5;
	private boolean refreshable;
	private boolean isWaitThread = false;
	
	private ViewPager viewPager;
    private ViewPagerAdapter viewpagerAdapter;
    private ArrayList<View> focusViews;	//焦点图list
    private ArrayList<ImageView> imageViews;	//焦点点数list
    private LinearLayout ll_point;	//焦点点数
    private FrameLayout frameLayout;
   
    private MyFocusImage listView;
    private LinearLayout loading;
    private NewsThumbAdapter adapter;
    private List<NewsThumbModel> itemList;
    private List<NewsThumbModel> tmpItemList;
    
    private ArrayList<Map<String, Object>> focusList;
    private Timer timer; 
    private TextView focusTitle;
    private int pointWidth = 0;//焦点图点数的宽度，所占用宽度视分辨率
    /**
     * Pixel width of the default display, read in onCreate before any fetch starts; it scales the
     * focus images, sizes the list thumbnails and sets the title width.
     */
    private int screenWidth;
    private int frameHeight;
   
    private Handler handler; // 得到一个Handler
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cd = new NetworkDetector(this);
        isConnection = cd.isConnectingToInternet();
        // Passed as the label id on every news page request.
        NEWS_SORTID = 2;
        pointWidth = 150;
		// Views, handler and fetches are only created when a connection is present; otherwise the
		// activity closes without setting a content view.
		if(isConnection){
			layoutInflater = getLayoutInflater();
	  		rootView = layoutInflater.inflate(R.layout.layout_video, null);
	  		headview = layoutInflater.inflate(R.layout.layout_focus, null);
	  		
	  		viewPager = (ViewPager) headview.findViewById(R.id.viewpager);
	  		ll_point = (LinearLayout) headview.findViewById(R.id.ll_point);
	  		frameLayout = (FrameLayout) headview.findViewById(R.id.fl_focus);
	  		focusViews = new ArrayList<View>();
	  		viewpagerAdapter = new ViewPagerAdapter(focusViews);//焦点图
	  		viewPager.setAdapter(viewpagerAdapter);
	  		
	  		// Created on the main thread, so messages the worker threads send through it are
	  		// handled on the main thread.
	  		handler = this.createHandler(); //得到一个Handler
	  		
	  		focusList = new ArrayList<Map<String, Object>>();
	  		itemList = new ArrayList<NewsThumbModel>();
	  		RelativeLayout btn_back = (RelativeLayout)rootView.findViewById(R.id.btn_back);
	  		btn_back.setOnClickListener(new View.OnClickListener(){
	  			@Override
				public void onClick(View v) {
	  				finish();
				}	
	  		});
	  		// The width is read synchronously before the focus thread starts, so it is set when
	  		// message 2 builds the images.
	  		getScreenWidth();
	  		getFocusList();
	  		setContentView(rootView);
		}
         else
  		{
  			Toast.makeText(VideoActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
  			finish();
  		}
    }
	
    /**
     * Stores only the display width; the height is not used.
     */
    void getScreenWidth(){
      	Point size = new Point();
      	WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
    	display.getSize(size);
        screenWidth = size.x;
    }
  
    /**
     * Runs only after the focus images are built, because it reads frameHeight and the first
     * focus title; with an empty focusList the header has no height and no title.
     */
    @SuppressLint("InflateParams")
	private void initFocusImage(){
    	loading = (LinearLayout)rootView.findViewById(R.id.loading);
    	listView = (MyFocusImage) rootView.findViewById(R.id.lv_focusList);
    	// frameHeight comes from initPagerChild, which runs just before this method; with no focus
    	// entries it is still 0.
    	ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
  		lp.height = frameHeight;
  		frameLayout.setLayoutParams(lp);
		adapter = new NewsThumbAdapter(this, isConnection, itemList);
		adapter.setScreenWidth(screenWidth);
		// The header view is added before setAdapter, the order ListView requires on older
		// platform versions.
		listView.addHeaderView(headview);
		listView.setAdapter(adapter);
		refreshable = true;
		listView.setViewPager(viewPager, focusList);//将ScollView Touch事件传递给ViewPager

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 (pull header) and 1 (focus header) are ignored; list rows start at
				// position 2, so position 2 opens itemList index 0.
				if(position < 2)
					return;
				else
					position = position -2;
				// Guards against a tap on a footer row or on a row whose data was cleared by a
				// refresh.
				if(position < itemList.size()){
   					// A targetid of 0 opens the article by id in NewsActivity; any other value
   					// opens its link page in LinkNewsActivity, along with the title and image.
   					if(itemList.get(position).getTargetid() == 0){//原生地址
   						Intent intent = new Intent();      
                		intent.putExtra("newsId", Integer.toString(itemList.get(position).getNewsId()));  
                		intent.setClass(VideoActivity.this, NewsActivity.class);
                		
                		startActivity(intent);
   					}else if(itemList.get(position).getTargetid() != 0){//其它站点地址
   						Intent intent = new Intent();      
                		intent.putExtra("linkurl", itemList.get(position).getLinkurl());
                		intent.putExtra("title", itemList.get(position).getTitle());
                		intent.putExtra("imgurl", itemList.get(position).getPicUrl());
                		intent.putExtra("isNews", true);
                		intent.setClass(VideoActivity.this, LinkNewsActivity.class);                		
                		startActivity(intent);
   					}
   				}
			}
		});
		// Starts the first page fetch; its message 1 hides the loading view and enables load-more
		// once rows exist.
		updateNews();//刷新数据
		
		// Example: a 720-pixel screen uses 100, so the title is 620 wide; a 1080-pixel screen
		// keeps 150, so the title is 930 wide.
		if(screenWidth < (1080))
			pointWidth = 100;
		int  titlewidth = screenWidth - pointWidth; //减去标题两边空间
		focusTitle = (TextView) rootView.findViewById(R.id.tv_title);
		if(!focusList.isEmpty())
			focusTitle.setText(focusList.get(0).get("title").toString());
		focusTitle.setWidth(titlewidth);
	
        /**
         * 设置刷新和加载更多操作监听器
         */
		listView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onRefresh() {//下拉刷新
				// A refresh goes back to page 1 and empties the list before fetching, so the new
				// rows replace the old ones rather than being appended.
				START_NEWSID = 0;
        		CURR_PAGE = 1;
        		listView.setPullLoadEnable(false);//下拉刷新过程中不能加载更多
        		itemList.clear();
        		adapter.notifyDataSetChanged();
        		updateNews();//刷新数据
			}
			@Override
			public void onLoadMore() {//上拉加载
				// Pull-to-refresh stays disabled until message 1 re-enables it, so a refresh
				// cannot reset the counters while a load-more is still running.
				listView.setPullRefreshEnable(false);//加载更多过程中不能下拉刷新
				updateNews();//刷新数据
			}
		});
		//将XListView设置为不可上拉加载更多，true为可加载
		listView.setPullLoadEnable(false);
    }
     
    //初始化滚动图
    void initViewPager(){
        //数据自动切换，与图片切换同步
        timer=new Timer(true); 
        // TimerTask runs on the timer's own thread, so the page change is posted to the UI thread.
        // It first runs after 5 seconds and then every 5 seconds. Example: with 5 pages, index 4
        // wraps to 0 and any other index moves up by one.
        timer.schedule(new TimerTask(){
            public void run(){     
            	runOnUiThread(new Runnable(){
					@Override
					public void run() {
						int current = viewPager.getCurrentItem();
		            	if (current == focusViews.size()-1)
		            		current = 0;
		            	else
		            		current++;
		            	viewPager.setCurrentItem(current);
					}
            	});
            }  
        }, 5000, 5000);
 
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the dot and the title text in step with the page, whether the timer or the
				// user changed it.
				setPoint(arg0);
        		focusTitle = (TextView) rootView.findViewById(R.id.tv_title);
        		focusTitle.setText(focusList.get(arg0).get("title").toString());//焦点图跳转文字同步
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
    }
    
   //初始化pager下面子布局图片
    void initPagerChild(){
    	
  
    	String mediaPath = "";
        ImageLoader imageLoader = new ImageLoader(this);
        // Builds one page per focus entry, in focusList order, so page i matches dot i and title
        // i.
        for(int i=0; i < FOCUS_RECORD; i++){ 
        	ImageView imageView = new ImageView(this); 
        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置缩放
        	// The same placeholder resource is decoded on each pass.
        	Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb);
        	mediaPath = focusList.get(i).get("picUrl").toString();
        	Bitmap bm = Utils.getBitmap(thumb, screenWidth); //按屏幕分辨率显示
    		// Header height is two thirds of the scaled placeholder height, and each pass
    		// overwrites it with the same value. Example: a scaled height of 900 gives 600.
    		frameHeight = bm.getHeight()*2/3;//按比例调整图片的高度   		
        	imageView.setImageBitmap(thumb);//初始占位图
        	// The placeholder is shown first, and the image loader swaps in the picture from
        	// picUrl.
        	imageLoader.disPlayImage(mediaPath, imageView);
        	focusViews.add(imageView);  
        } 
        viewpagerAdapter.notifyDataSetChanged();
        // 根据viewpager的item数量创建对应数量的点
        initPoint();
       
    }
    
    //更新焦点图的点数
    void initPoint(){
    	// One dot per focus page, in the same order. After that comes the startup order the later
    	// steps depend on: select dot 0 (if there is one), start the pager timer, then set up the list.
    	imageViews = new ArrayList<ImageView>();
    	// Dots are added to ll_point without removing existing ones, so this is meant to run once.
    	for (int i = 0; i < FOCUS_RECORD; i++) {
        	ImageView point = new ImageView(this);
        	point.setBackgroundResource(R.drawable.dot);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
        					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	params.leftMargin = 5;//分别控制好各个点的位置
        	params.rightMargin = 5;
        	ll_point.addView(point, params);
        	imageViews.add(point);
        }
        if(FOCUS_RECORD > 0)
        	setPoint(0);		//更新焦点点数
        //初始化滚动图
        initViewPager();
        //ListView不能在加载焦点图前执行，否则发生错误。
        initFocusImage();
    }
      
	/*设置选中的小点*/
	private void setPoint(int pos) {
		// Resets every dot to the normal image and then marks one; pos must be a valid dot index.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setImageResource(R.drawable.dot_normal);
		}
		imageViews.get(pos).setImageResource(R.drawable.dot_focused);
	}
	   
    /*取视频焦点集合*/
     private void getFocusList(){
 		// Fetches the focus feed off the UI thread. A null or empty reply, a ret other than 1 or a
 		// parse error leaves focusList empty; message 2 is sent either way, so the news list is set up.
 		new Thread(new Runnable(){
 			@Override
 			public void run() {				
 				String jsonData = "";			
 				JsonHttp jsonHttp = new JsonHttp();
 				jsonData = jsonHttp.GetFocusListByVideo("GetFocusListByVideo");
 				
 				// With no reply, FOCUS_RECORD stays 0 and the list is still set up through message
 				// 2.
 				if(jsonData == null || "".equals(jsonData)){
 					getHandler().sendEmptyMessage(2);
 					return;
 				}
 				try {
 					ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 					JSONObject jsonObj = new JSONObject(jsonData);
 					// Only ret 1 is read as success. With any other code, focusList keeps its
 					// empty initial value.
 					int retCode = jsonObj.getInt("ret");
 					//结果非空的正确返回
 					if(retCode == 1){
 						//取Data对象
 						JSONObject dataObj = jsonObj.getJSONObject("data");
 						//取JSONArray
 						JSONArray jsonArray = dataObj.getJSONArray("list");				 					
 						for(int i =0; i < jsonArray.length(); i++){
 							JSONObject jo = (JSONObject) jsonArray.opt(i);
 							Map<String, Object> map = new HashMap<String, Object>();
 							map.put("newsId", jo.getInt("newsid"));
 							map.put("title", jo.getString("title")); 							
 							map.put("picUrl", jo.getString("picurl"));
 							map.put("linkurl", jo.getString("linkurl"));
 							map.put("targetid", jo.getInt("targetid"));
 							list.add(map);
 						}		
 						// 获取视频焦点图总记录数
 						FOCUS_RECORD = list.size();
 						// 重新设置视频焦点图内容集合
 						focusList = list;
 					}
 				} catch (JSONException e) {
 					e.printStackTrace();	
 				}
 				//调用异步更新
 				Message msg = new Message();
 				msg.what = 2;
 				getHandler().sendMessage(msg);
 			}
 		}).start();
 	}
   
	/*
     *取分类新闻摘要列表（20条记录）
     */
    private ArrayList<NewsThumbModel> getHomeList(){
    	// Runs on a worker thread. It returns null when there is no reply and an empty list when
    	// ret is not 1 or parsing fails at once; if an entry fails midway, the entries parsed
    	// before it are kept.
    	ArrayList<NewsThumbModel> list = new ArrayList<NewsThumbModel>();
    	String jsonData = "";			
		JsonHttp jsonHttp = new JsonHttp();
		jsonData = jsonHttp.GetNewsListByLabelId("GetNewsListByLabelId",NEWS_SORTID, PAGE_SIZE, START_NEWSID);
		// A failed request gives null, which the handler reports.
		if(jsonData == null)
			return null;

		try {
			// Counts the entries added on this call only.
			DATA_NUM = 0;
			JSONObject jsonObj = new JSONObject(jsonData);
			int retCode = jsonObj.getInt("ret");
			//结果非空的正确返回
			if(retCode == 1){
				//取Data对象
				JSONObject dataObj = jsonObj.getJSONObject("data");
				//取JSONArray
				JSONArray jsonArray = dataObj.getJSONArray("list");				 					
				for(int i =0; i < jsonArray.length(); i++){
					JSONObject jo = (JSONObject) jsonArray.opt(i);
					
					int newsId = jo.getInt("newsid");
					String title = jo.getString("title");
					int typeid = jo.getInt("typeid");
					String picUrl = jo.getString("picurl");
					String picUrl2 = jo.getString("picurl2");
					String picUrl3 = jo.getString("picurl3");
					String linkurl = jo.getString("linkurl");
					String addtime = jo.getString("addtime");
					String comments = jo.getString("comments");
					int targetid = jo.getInt("targetid");
					String labelname = jo.getString("labelname");
					String labelcolor = jo.getString("labelcolor");
					NewsThumbModel model = new NewsThumbModel();
					model.setNewsId(newsId);
					model.setTitle(title);
					// Label and colour are set only when labelname is non-empty; labelcolor is
					// read as comma-separated red, green and blue.
					if(labelname != null && !"".equals(labelname)){
						model.setLabelname(labelname);
						String[] m_colors = labelcolor.split(",");
						// An empty or malformed colour leaves labelcolor unset.
						try {
							// Each part is parsed as a double and truncated. Example:
							// "200,30.5,10" gives rgb(200, 30, 10).
							int M_R = (int)Double.parseDouble(m_colors[0]);
							int M_G = (int)Double.parseDouble(m_colors[1]);
							int M_B = (int)Double.parseDouble(m_colors[2]);
							int color = Color.rgb(M_R, M_G, M_B);
							model.setLabelcolor(color);
						} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					model.setTypeid(typeid);
					model.setPicUrl(picUrl);
					model.setPicUrl2(picUrl2);
					model.setPicUrl3(picUrl3);
					model.setLinkurl(linkurl);
					model.setTargetid(targetid);
					model.setAddtime(addtime);
					model.setComments(comments);
					
					list.add(model);
					
					DATA_NUM ++ ;
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		if(!list.isEmpty() && list.size() < DATA_NUM){
			for(int i = list.size(); i < DATA_NUM ; i++){
				list.add( list.get(DATA_NUM-1-i));
			 }
		}
    	return list;
    }
    
    @SuppressLint("HandlerLeak")
	private Handler createHandler() {
		// Message 1 merges a finished news page into the list; message 2 comes once from the focus
		// fetch and starts the whole carousel and list setup.
		return new Handler(){ // 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	// 表示执行父类的handleMessage方法
				switch (msg.what){
				case 1://更新新闻列表
					// A null result means the request failed; it shows the all-data toast and the
					// rows already loaded stay as they are.
					if(tmpItemList != null){
						itemList.addAll(tmpItemList);//触发异步初始化图片
						adapter.notifyDataSetChanged();//触发数据改变更新列表
						loading.setVisibility(View.GONE);
						refreshable = true;
					}else{
						loading.setVisibility(View.GONE);
						Toast.makeText(VideoActivity.this, "已经是全部数据了！", Toast.LENGTH_SHORT).show();
					}
					// Whatever the result, the refresh and load-more indicators are stopped and
					// pull-to-refresh is enabled again.
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setPullRefreshEnable(true);
					// Load-more is enabled only when there is at least one row, so an empty first
					// page cannot trigger more paging.
					if(itemList.size() > 0)
					listView.setPullLoadEnable(true);
					break;
				case 2://更新焦点图
					initPagerChild();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Returns the handler made in onCreate; if the field is unset, a new handler is created on
	 * every call.
	 */
	public Handler getHandler() {
		if (handler != null) {
			return handler;
		} else {
			return createHandler();
		}
	}
	
	/*更新新闻列表*/
    private void updateNews(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Offset is (page - 1) * 20. Example: page 1 gives 0, page 2 gives 20, page 3
				// gives 40.
				START_NEWSID = CURR_PAGE * PAGE_SIZE - PAGE_SIZE;
				tmpItemList = getHomeList();
				// The page number advances even when getHomeList returned null.
				CURR_PAGE = CURR_PAGE + 1;
				Message msg = new Message();
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}).start();
    }
    
	
	/* 关闭定时器 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is null when initViewPager never ran, for example when offline or when the
        // activity closes before the focus fetch returns.
        if (timer != null) {  
            timer.cancel();
        }
    }
}
