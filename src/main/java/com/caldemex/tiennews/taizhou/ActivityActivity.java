/*
 * Shows one news category as a pull-to-refresh list topped by an auto-rotating image carousel.
 * onCreate checks the network, inflates the views and starts getFocusList, whose background thread
 * fills focusList and posts message 2. The handler then runs initPagerChild to build the carousel
 * pages, and initPoint adds the dots and calls initViewPager and initFocusImage. initFocusImage
 * wires up the list and calls updateNews, whose thread fetches a page through getHomeList and
 * posts message 1 so the handler appends it on the main thread. Paging state (CURR_PAGE,
 * START_NEWSID, tmpItemList) is shared between these worker threads and the handler.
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

/*显示分页新闻内容类*/
public class ActivityActivity extends Activity {

	private LayoutInflater infla;//视图解释器
	private View v;//视图
	private MyFocusImage listView;
	private View headview;
	private RelativeLayout btn_back;
	//ViewPager
	private ViewPager viewPager;
	private ViewPagerAdapter viewpagerAdapter;
	private ArrayList<View> focusViews;
	private ArrayList<ImageView> imageViews;
	//底部点
	private LinearLayout ll_point;
	//标题
	private TextView focusTitle;
	//网络连接属性
	private Boolean isConnection = false;
	private NetworkDetector cd;   //创建NetworkDetector对象
	//消息处理
	private Handler handler;
	private boolean refreshable=false;//锁
	private int frameHeight;//初始化frameLayout的高度
	private FrameLayout frameLayout;//
	private int screenWidth;//获取屏幕宽度  
	//分页所需属性
	private List<NewsThumbModel> tmpItemList;//新增的数据
	private List<NewsThumbModel> itemList;//用来listview展示新闻
	private ArrayList<Map<String,Object>> focusList;//轮播图展示
    private final int PAGE_SIZE = 20;//新闻条数
    /**
     * The next page to fetch, starting at 1; updateNews turns it into START_NEWSID and increments
     * it after each fetch, and onRefresh resets it to 1.
     */
    private int CURR_PAGE = 1;      //当前页 
    private int NEWS_SORTID = 0;      //标签分类ID
    private int START_NEWSID = 0;      //开始新闻ID，默认为0不指定
    /**
     * Overwritten from the server's record field each time a page parses with ret 1.
     */
    private int DATA_RECORD = PAGE_SIZE;  //数据总条数，默认20条
    /**
     * Counts the items parsed in the latest getHomeList call and is reset to 0 before each parse.
     */
    private int DATA_NUM = 0;  //获取分页记录数
    /**
     * Number of parsed carousel entries; it bounds both the page loop in initPagerChild and the
     * dot loop in initPoint.
     */
    private int FOCUS_RECORD = 0;  //轮播图数量
    private int CACHE_RECORD = 0;//缓存记录数
    private int FOCUS_NUM = 5;//轮播图新闻条数
    private LinearLayout loading;//加载中...
    private NewsThumbAdapter adapter;//listview适配器
    private boolean isWaitThread = false; //是否等待线程完成
    // 定时轮播图片，需要和ViewPager绑定的，设置定时任务  
    private Timer timer;  
    private int pointWidth = 0;//标题右侧圆点区域宽度，屏幕宽度小于1080时为100，否则为150
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		/*******************初始化组件*******************/
		cd = new NetworkDetector(ActivityActivity.this);
		//检测网络连接状态
		isConnection = cd.isConnectingToInternet();
		// Fixed category ID that is sent with every news list request.
		NEWS_SORTID = 5;
		pointWidth = 150;
		//判断网络连接状态，如果连接了网络，则进入应用程序，否则提示用户网络未连接
		if (isConnection) {
			infla = getLayoutInflater();
			v = infla.inflate(R.layout.layout_activity, null);
			// The carousel header is inflated on its own so that initFocusImage can add it to the
			// list as a header view.
			headview = infla.inflate(R.layout.layout_focus, null);
			//初始化viewpager
			viewPager = (ViewPager) headview.findViewById(R.id.viewpager);
			ll_point = (LinearLayout) headview.findViewById(R.id.ll_point);
			frameLayout = (FrameLayout) headview.findViewById(R.id.fl_focus);
			
			focusViews = new ArrayList<View>();
			// initPagerChild later fills this same focusViews list and then notifies this adapter.
			viewpagerAdapter = new ViewPagerAdapter(focusViews);
			viewPager.setAdapter(viewpagerAdapter);
			
			//创建消息处理
			handler=createHandler();
			//初始化轮播图为空
			focusList = new ArrayList<Map<String,Object>>();
			//listview内容为空必须实例化
			itemList = new ArrayList<NewsThumbModel>();
			//返回键监听
			btn_back = (RelativeLayout) v.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			//获取屏幕宽度
			getScreenWidth();
			//获取轮播图，获取后在handler中加载listview内容
			getFocusList();
			// The content view is set right after the fetch starts; the list itself is configured
			// only later, when message 2 arrives.
			this.setContentView(v);
		} else {
			// 提示网络连接设置
			Toast toast = Toast.makeText(ActivityActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT);
			toast.show();
			finish(); //终止运行
		}
	}

	@SuppressLint("NewApi")
	void getScreenWidth(){
		Point size = new Point();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		// Screen width in pixels; it scales the carousel images, is passed to the adapter and sets
		// the title width.
		screenWidth = size.x;
	}
	
	/**
	 * 初始化界面内容，获取数据放到handler里面
	 */
	@SuppressLint("InflateParams")
	private void initFocusImage(){
		/***************初始化焦点图*****************/
		loading = (LinearLayout) v.findViewById(R.id.loading);
		listView = (MyFocusImage) v.findViewById(R.id.lv_focusList);//初始化listview
		//修改轮播图的高度
		ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // frameHeight is computed in initPagerChild from the scaled image, so this has to run
        // after it, which the initPagerChild → initPoint → initFocusImage chain ensures.
        params.height = frameHeight;
        frameLayout.setLayoutParams(params);
		adapter = new NewsThumbAdapter(this, isConnection, this.itemList);//初始化适配器
		adapter.setScreenWidth(screenWidth);
		//向listview添加焦点图
		listView.addHeaderView(headview);
		//listview添加适配器
		listView.setAdapter(adapter);
		refreshable=true;//锁
		//listview与viewpager联动
		listView.setViewPager(viewPager,focusList);
		//listview点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//点击item时根据targetid跳转到newsactivity或linknewsactivity
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//位置0是下拉刷新头，位置1是轮播图，点击不跳转
				if (position < 2)return;
				//防止下拉刷新数组越界
				if((position-2)<itemList.size()){
					// A targetid of 0 opens the article screen with the ID as a string, 1 opens
					// the link screen with URL, title and image, and any other value does nothing.
					if(itemList.get(position-2).getTargetid()==0){
						Intent intent = new Intent();
						//传递新闻ID
						intent.putExtra("newsId", Integer.toString(itemList.get(position-2).getNewsId()));
						intent.setClass(ActivityActivity.this, NewsActivity.class);
						startActivity(intent);
					}else if(1==itemList.get(position-2).getTargetid()){
						Intent intent = new Intent();
						//传递新闻链接
						intent.putExtra("linkurl", itemList.get(position-2).getLinkurl());
						intent.putExtra("title", itemList.get(position-2).getTitle());
						intent.putExtra("imgurl",itemList.get(position-2).getPicUrl());
						intent.putExtra("isNews", true);
						intent.setClass(ActivityActivity.this, LinkNewsActivity.class);
						startActivity(intent);
					}
				}
				
			}
		});
		//获取新闻列表
		updateNews();
		// Example: a 720-pixel screen reserves 100 and gives a title width of 620; a 1080-pixel
		// screen keeps 150 and gives 930.
		if(screenWidth<1080){pointWidth=100;}
		int tvwidth=screenWidth-pointWidth;
		//初始化第一个标题
		focusTitle = (TextView) v.findViewById(R.id.tv_title);
		// An empty carousel has no first title.
		if (!focusList.isEmpty()) focusTitle.setText(focusList.get(0).get("title").toString());
		focusTitle.setWidth(tvwidth);
		//listview监听
		listView.setXListViewListener(new XListView.IXListViewListener() {
			//刷新
			@Override
			public void onRefresh() {
				// A refresh restarts paging from page 1 and empties the list before refetching, so
				// the first page is not appended twice.
				START_NEWSID = 0;
				CURR_PAGE = 1;
				listView.setPullLoadEnable(false);//刷新时禁用加载功能
				itemList.clear();
				adapter.notifyDataSetChanged();
				updateNews();
			}
			//加载
			@Override
			public void onLoadMore() {
				// Refresh is turned back on by the handler when message 1 arrives.
				listView.setPullRefreshEnable(false);//加载时禁用刷新功能
				updateNews();
			}
		});
		//关闭加载功能，应对下拉数据超过一页后加载更多获取不到数据
		listView.setPullLoadEnable(false);
	}
	
	/**
	 * 定时轮播效果
	 */
	void initViewPager() {
		//实例化Timer类，5秒后开始每5秒切换一次
		//编写ViewPager的自动播放
		timer = new Timer(true); 
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer fires on its own thread, so the page change is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int position = viewPager.getCurrentItem();
						// Wraps from the last page to the first: with five pages, index 4 goes to
						// 0, and any other index moves on by one.
						if(position==(focusViews.size()-1))
						{
							position=0;
						}else {
							position = position + 1;
						}
						viewPager.setCurrentItem(position);
					}
				});
			}
		}, 5000, 5000);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The dot and the title at the same index are shown together, so focusList,
				// focusViews and the dots must stay in the same order.
				setPoint(position);
				//获取轮播图标题
				focusTitle = (TextView) v.findViewById(R.id.tv_title);
				focusTitle.setText(focusList.get(position).get("title").toString());
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * 设置ViewPager子项
	 */
	void initPagerChild(){
		//初始化轮播图图片，绑定数据
		ImageLoader mImageLoader = new ImageLoader(this);//获取加载图片类
		// One page per parsed entry; each page shows the bundled placeholder until ImageLoader is
		// given picUrl to replace it.
		for(int i = 0; i <FOCUS_RECORD; i++){
			ImageView img=new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //默认加载图片
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_thumb);
            //获取图片URL
            String picUrl = focusList.get(i).get("picUrl").toString();
            //设置图片大小
            Bitmap nbmp = Utils.getBitmap(bitmap,this.screenWidth);
            // The height is two thirds of the scaled placeholder's height; each pass overwrites
            // it, and with no entries it keeps its default of 0.
            this.frameHeight = nbmp.getHeight()*2/3;
            img.setImageBitmap(bitmap);
            //更换图片
            mImageLoader.disPlayImage(picUrl, img);
           
            //保存img到focusViews中
            focusViews.add(img);
		}
		//向图片集合通知更新
		viewpagerAdapter.notifyDataSetChanged();
		// initPoint carries the setup chain on, so the dots, the timer and the list are built only
		// after the pages exist.
		initPoint();
	}
	
	/**
	 * 初始化轮播图下面的圆点
	 */
    void initPoint() {
        //存放圆点view
        imageViews = new ArrayList<ImageView>();  
        // One dot per carousel entry, in page order, so setPoint can use a single position for
        // both.
        for (int i = 0; i <FOCUS_RECORD; i++) {
            // 创建imageview并设置大小等属性  
            ImageView imageView = new ImageView(this);  
            imageView.setBackgroundResource(R.drawable.dot);  
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 
                            ViewGroup.LayoutParams.MATCH_PARENT));  
            //设置点之间的间隔  
            params.leftMargin = 5;  
            params.rightMargin = 5;  
            //添加到LinearLayout中  
            ll_point.addView(imageView, params); 
            //保存到position位置
            imageViews.add(imageView);
        }
        //初始状态设置为当前点（没有轮播图时没有点）
        if (FOCUS_RECORD > 0) setPoint(0);
        // The timer and page listener start before the list is set up; onPageSelected looks up the
        // title view itself instead of relying on the focusTitle set in initFocusImage.
        initViewPager();
		initFocusImage();
    }
    
    /**
     * 设置当前的点。
     * @param position
     */
    private void setPoint(int position) {
        // Every dot is reset to normal first, so exactly one dot is focused afterwards; position
        // must be below the number of dots.
        for (int i = 0; i < imageViews.size(); i++) { 
            imageViews.get(i).setImageResource(R.drawable.dot_normal);  
        }
        //触发那个点
        imageViews.get(position).setImageResource(R.drawable.dot_focused);  
    }
    
    /*******************************************
	 * 获取轮播图
	 * ************************************
	 */
	//获取focusList轮播图
	private void getFocusList() {
		// The request runs off the main thread, and an empty result, a parse error or a success
		// each end by posting message 2, so the news list is set up even when the carousel fetch
		// fails.
		new Thread(new Runnable(){
			public void run(){
				//获取远程轮播图数据
				JsonHttp jsonhttp = new JsonHttp();
				// 与服务器交互
				String result = jsonhttp.GetFocusListByHd("GetFocusListByHd ");
				//检查返回数据，没有轮播图也要加载新闻列表
				if (result == null || "".equals(result)) {
					getHandler().sendEmptyMessage(2);
					return;
				}
				try {
					//解析数据
					ArrayList<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>();
					JSONObject jsonObject = new JSONObject(result);
					//判断数据提取是否成功
					if (jsonObject.getInt("ret") == 1) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						//解析新闻列表
						JSONArray jsonArray = dataObject.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray.opt(i);
							Map<String, Object> itemdata = new HashMap<String, Object>();
							//新闻ID
							itemdata.put("newsId", jo.getInt("newsid"));
							//新闻标题
							itemdata.put("title", jo.getString("title"));
							//新闻图片编号
							itemdata.put("picUrl", jo.getString("picurl"));
							//轮播图链接
							itemdata.put("linkurl", jo.getString("linkurl"));
							//新闻类型ID
							itemdata.put("targetid", jo.getInt("targetid"));
							//把items放到datalist中
							datalist.add(itemdata);
					    }
						// Both are replaced only when ret is 1; otherwise they keep their empty
						// starting values and no carousel pages are built.
						FOCUS_RECORD = datalist.size();
						focusList = datalist;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//向handler通知已获取轮播图；失败时轮播图为空，列表照常加载
				Message msg = new Message();  
				msg.what = 2; 
				getHandler().sendMessage(msg);
				
			}
		}).start();
	}
    
    /*******************************************
	 * 新闻列表新闻数据处理
	 * ************************************
	 */
	//加载新闻分页内容
	private ArrayList<NewsThumbModel> getHomeList() {
		//初始化新闻列表为空模型
		ArrayList<NewsThumbModel> datalist = new ArrayList<NewsThumbModel>();
		//获取远程新闻数据
		JsonHttp jsonhttp = new JsonHttp();
		// 与服务器交互
		String result = jsonhttp.GetNewsListByLabelId("GetNewsListByLabelId",this.NEWS_SORTID,this.PAGE_SIZE,this.START_NEWSID);
		//请求失败，由handler提示
		if (result == null) return null;
		// getHomeList returns null only when the request gives no result, which the handler
		// reports as no more data; a ret other than 1 gives an empty list, and a parse error keeps
		// the items parsed before it.
		try {
			DATA_NUM=0;
			//解析数据
			JSONObject jsonObject = new JSONObject(result);
			//判断数据提取是否成功
			int retcode = jsonObject.getInt("ret");
			if (retcode == 1) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				DATA_RECORD = dataObject.getInt("record");
				//解析新闻列表
				JSONArray jsonArray = dataObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.opt(i);
					//新闻ID
					int newsId = jo.getInt("newsid");
					//新闻标主题
					String title = jo.getString("title");
					//新闻类别编号
					int typeid = jo.getInt("typeid");
					//新闻图片编号
					String picUrl = jo.getString("picurl");
					//新闻图片2编号
					String picUrl2 = jo.getString("picurl2");
					//新闻图片3编号
					String picUrl3 = jo.getString("picurl3");
					//新闻链接
					String linkurl = jo.getString("linkurl");
					//发布时间
					String addtime = jo.getString("addtime");
					//评论数
					String comments = jo.getString("comments");
					//链接类型
					int targetid = jo.getInt("targetid");
					//标签
					String labelname = jo.getString("labelname");
					//标签颜色
					String labelcolor = jo.getString("labelcolor");
					//保存数据到到自定义datalist
					NewsThumbModel tmp = new NewsThumbModel();
					//把items放到datalist中
					tmp.setNewsId(newsId);
					tmp.setTitle(title);
					if(null!=labelname&&!"".equals(labelname)){
						tmp.setLabelname(labelname);
						//把string转换成rgb
						String[] rgb = labelcolor.split(",");
						// labelcolor holds three comma-separated numbers; decimals are truncated,
						// so "255,0,0.0" gives Color.rgb(255,0,0). It is parsed only when
						// labelname is non-empty; an empty or malformed one leaves it unset.
						try {
							int r = (int) Double.parseDouble(rgb[0]);
							int g = (int) Double.parseDouble(rgb[1]);
							int b = (int) Double.parseDouble(rgb[2]);
							int color_i = Color.rgb(r, g, b);
							tmp.setLabelcolor(color_i);
						} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					tmp.setTypeid(typeid);
					tmp.setPicUrl(picUrl);
					tmp.setPicUrl2(picUrl2);
					tmp.setPicUrl3(picUrl3);
					tmp.setLinkurl(linkurl);
					tmp.setTargetid(targetid);
					tmp.setAddtime(addtime);
					tmp.setComments(comments);
					datalist.add(tmp);
					DATA_NUM++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!datalist.isEmpty()&&datalist.size()<DATA_NUM){
			for(int i=datalist.size();i<DATA_NUM;i++){
				datalist.add(datalist.get(DATA_NUM-1-i));
			}
			return datalist;
		}else{
			return datalist;
		}
	}
	
	//当内容新内容出现时更新listview的内容
	@SuppressLint("HandlerLeak")
	private Handler createHandler(){
		// Runs on the main looper, so these cases can touch views; message 1 comes from updateNews
		// and message 2 from getFocusList.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					//如果有新的内容则更新listview
					if(tmpItemList!=null){
						// Pages are appended, not replaced, so they build up until onRefresh
						// clears itemList.
						itemList.addAll(tmpItemList);
						adapter.notifyDataSetChanged();
						//加载完成隐藏这个布局
						loading.setVisibility(View.GONE);
						refreshable=true;
					}else{
						//加载完成隐藏这个布局
						loading.setVisibility(View.GONE);
						//数据全部下载完了并提示
						Toast.makeText(ActivityActivity.this, "已经是全部数据了！", Toast.LENGTH_SHORT).show(); 
					}
					//下拉刷新和加载停止刷新
					listView.stopRefresh();
					// Both pull states are stopped and refresh is re-enabled, whichever gesture
					// started the load.
					listView.stopLoadMore();
					listView.setPullRefreshEnable(true);
					//列表有内容后才开启加载功能
					if(itemList.size()>0){
						//开启listview加载功能
						listView.setPullLoadEnable(true);
					}
					break;
				case 2:
					//焦点图初始化，绑定数据
					initPagerChild();
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}
	//获取handler属性
    public Handler getHandler(){
    	return handler==null?createHandler():handler;
    }
	//更新新闻事件
	private void updateNews() {
		new Thread(new Runnable(){
			public void run(){
				// Offset for the page being fetched: CURR_PAGE 1 gives 0, page 2 gives 20, page 3
				// gives 40.
				START_NEWSID = CURR_PAGE*PAGE_SIZE-PAGE_SIZE;
				//tmpItemList:临时存放获取到的新闻数据记录
				tmpItemList = getHomeList();
				//获取到数据后当前页加1
				CURR_PAGE++;
				//延迟500毫秒
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//向handler通知
				Message msg = new Message();  
				msg.what = 1; 
				// The handler reads tmpItemList when it handles this message, so the field is set
				// before the message is sent.
				getHandler().sendMessage(msg);
			}
		}).start();
	}

	/*
	 * 界面销毁时停止定时器
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer stays null when the screen finished for lack of network or message 2 never
		// arrived, since only initViewPager creates it.
		if (timer != null) {
			timer.cancel();
		}
	}
}
