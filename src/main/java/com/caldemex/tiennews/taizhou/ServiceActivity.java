/*
 * Shows a services screen with a grid of service icons and an auto-advancing image carousel, both
 * filled from one server response. onCreate inflates the layout and wires the grid and the user
 * button. GetAppIcon then fetches and parses data on a background thread into serviceList and
 * itemList, and posts message 1 to the main-thread handler. Message 1 refreshes the grid, builds
 * one ImageView and one indicator dot per carousel item, and starts a ticker thread that posts
 * message 999 every three seconds while isContinue is true. Link taps from the grid or carousel
 * open LinkNewsActivity with a DES-encoded user summary appended to the URL as uk.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldemex.tiennews.adapter.ServiceGridViewAdapter;
import com.caldemex.tiennews.common.DESTools;
import com.caldemex.tiennews.common.ImageLoader;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.LoopViewPager;
import com.caldemex.tiennews.control.MyGridView;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.model.ServiceModel;
import com.caldemex.tiennews.vo.SlipeViewPagerVo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActivity extends Activity {

	private LoopViewPager vp; //无限循环
	
	private MyGridView gridview;     //便民网格
	
	private RelativeLayout btn_user; //人员中心
	
	/**
	 * Grid entries parsed from the services list on the background thread in GetAppIcon; the
	 * adapter and the click handler both read them by position.
	 */
	private ArrayList<ServiceModel> serviceList = new ArrayList<ServiceModel>();
	
	/**
	 * Carousel entries parsed from the focus list; entry i matches both the i-th ImageView and the
	 * i-th dot built in handleMessage.
	 */
	private ArrayList<NewsThumbModel> itemList = new ArrayList<NewsThumbModel>();
	
	private ServiceGridViewAdapter adapter;//便民适配器
	
	
	private LinearLayout dotlayout;      //轮播图底部点            
	/**
	 * Gate for the ticker thread: when false the thread keeps looping but posts no 999 message. It
	 * is set true once the carousel is built and toggled by MyTouchListener.
	 */
	private boolean isContinue = false;
	
	private Handler handler;
	
	private LayoutInflater inflater;
	
	private int screenWidth; 
	
	private View rootView;
	
	private SlipeViewPagerVo svpv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = getLayoutInflater();	
		
		getScreenWidth();
		
		// Must run before GetAppIcon, whose worker thread posts to this handler. Creating it here
		// on the main thread means its messages are handled on the UI thread.
		handler = createHandler();
		
		rootView = inflater.inflate(R.layout.fragment_main, null);
		
		vp = (LoopViewPager)rootView.findViewById(R.id.vp);
		
		// 轮播图高度按屏幕宽度 16:9
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth*9/16);
		
		vp.setLayoutParams(lp);
		
		dotlayout = (LinearLayout)rootView.findViewById(R.id.layout_dot);

		gridview = (MyGridView)rootView.findViewById(R.id.gridview);
		adapter = new ServiceGridViewAdapter(this, serviceList);
		//itemClick
		adapter.setOnItemClickListener(new ServiceGridViewAdapter.onItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {

				Intent intent=new Intent();

				intent.setClass(ServiceActivity.this, LinkNewsActivity.class);
				
				// The profile is read again on every tap, so the link carries whatever user data
				// is stored at that moment.
				SharedPreferences preference = getSharedPreferences("User", Activity.MODE_PRIVATE);
				Map<String, ?> userMap = preference.getAll();
				String userId = (String)userMap.get("userid");
				String mobile = (String)userMap.get("Phone");
				String nick = (String)userMap.get("nick");
				String appcode = (String)userMap.get("appcode");
				String gender = (String)userMap.get("gender");
				String faceurl = (String)userMap.get("faceurl");
				String name = (String)userMap.get("name");
				
				String strVer = Integer.toString(Utils.getVersionCode(ServiceActivity.this));
				String strTime = Long.toString(System.currentTimeMillis()/1000);
				
				// Fields are joined in a fixed order, and every field but the last always ends
				// with a comma, so positions stay stable when values are missing. With no user
				// data stored the result is ,,,2,<ver>,<time>,,,, which is ten fields.
				String strSource = "";
				// userid,手机号,昵称,来源,版本号,时间戳,设备号,gender性别,faceurl（头像地址）, name（真实名称）
				if(!Utils.isNullString(userId)){
					strSource += userId+",";
				}else{
					strSource += ",";
				}
				if(!Utils.isNullString(mobile)){
					strSource += mobile+",";
				}else{
					strSource += ",";
				}
				if(!Utils.isNullString(nick)){
					strSource += nick+",";
				}else{
					strSource += ",";
				}
				strSource += "2,"+strVer+","+strTime+",";
				if(!Utils.isNullString(appcode)){
					strSource += appcode+",";
				}else{
					strSource += ",";
				}
				if(!Utils.isNullString(gender)){
					strSource += gender+",";
				}else{
					strSource += ",";
				}
				if(!Utils.isNullString(faceurl)){
					strSource += faceurl+",";
				}else{
					strSource += ",";
				}
				if(!Utils.isNullString(name)){
					strSource += name;
				}
				String strEncode = "";
				// If encoding throws, the error is only printed and uk is sent as an empty value.
				try {
					strEncode = DESTools.encode(strSource);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Chooses the separator: a link that already has a query gets & before the new
				// parameters, otherwise ? starts them. For page?id=3 the share URL is
				// page?id=3&from=tznews and the link URL is page?id=3&uk=<encoded>&from=tznews;
				// only the link URL carries uk.
				if(serviceList.get(position).getLinkto().contains("?")){
					
					intent.putExtra("shareurl", serviceList.get(position).getLinkto() + "&from=tznews");
					try {
						// If URL encoding throws, the linkurl extra is never set, while shareurl
						// already is.
						intent.putExtra("linkurl", serviceList.get(position).getLinkto() + "&uk="+ URLEncoder.encode(strEncode, "utf-8") +"&from=tznews");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{
					intent.putExtra("shareurl", serviceList.get(position).getLinkto() + "?from=tznews");
					try {
						intent.putExtra("linkurl", serviceList.get(position).getLinkto() + "?uk="+URLEncoder.encode(strEncode, "utf-8") + "&from=tznews");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				intent.putExtra("imgurl",  serviceList.get(position).getServiceUrl());
				
				startActivity(intent);
			}
		});
		gridview.setAdapter(adapter);
		
		 // svpv holds the pager, the dots and the index that the auto-advance and the page
		 // listener share. The index starts at 0 to match the first highlighted dot.
		 svpv = new SlipeViewPagerVo();
		 svpv.setViewPager(vp);
	     svpv.setCurrentItem(0);
	     //设置触摸监听
	     svpv.getViewPager().setOnTouchListener(new MyTouchListener());
	        
	        
	    btn_user = (RelativeLayout)rootView.findViewById(R.id.btn_user);
		btn_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent();

				intent.setClass(ServiceActivity.this, UserHomeActivity.class);
				
				startActivity(intent);
				
			}
		});
		
		setContentView(rootView);
		
		// Started last, after the adapter and handler exist, because its result is delivered
		// through message 1.
		GetAppIcon();
	}

	
	/**
	 * Stores the display width in pixels, which sets the carousel height.
	 */
	void getScreenWidth() 
	{
	    Point size = new Point();
	    WindowManager wm =  getWindowManager();
	    Display display = wm.getDefaultDisplay();
	    display.getSize(size);
	    screenWidth = size.x;
	}
	
	/**
	 * Rounds half up by adding 0.5 before the cast: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
	 * pixels, and at density 3.0 gives 15.
	 */
	public int dip2px(Context context,double dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue*scale + 0.5);
		
	}
	
	/**
	 * Handles two messages: 1 after the data arrives and 999 for each auto-advance tick. It
	 * assigns the handler field itself as well as returning it.
	 */
	private Handler createHandler(){
		
		 handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				 case 1:
					 	// Refreshes the grid from serviceList first, even when there are no
					 	// carousel items.
					 	adapter.notifyDataSetChanged();
					   //加载图片数据
				        if(itemList != null && !itemList.isEmpty()) {
					        ImageLoader imgloader = new ImageLoader(ServiceActivity.this);
					        List<View> dots = new ArrayList<View>();// 底部小点的图片
					        ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
							//为每张轮播图创建 imageview
					        for (int i = 0; i < itemList.size(); i++) {
					        	ImageView imgview = new ImageView(ServiceActivity.this);
					        	imgview.setLayoutParams(new ViewGroup.LayoutParams(
					        			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					        	imgview.setScaleType(ImageView.ScaleType.FIT_XY);
								BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb); 
					        	String imgUrl = itemList.get(i).getPicUrl();
					        	imgloader.disPlayImage(imgUrl, imgview);
					        	
					        	
					        	imgview.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										//表示 图片 等跳转
										if(itemList.get(svpv.getViewPager().getCurrentItem()).getTargetid() == 0) {
											Intent intent = new Intent();
											intent.putExtra("newsId",
													Integer.toString(itemList.get(svpv.getViewPager().getCurrentItem()).getNewsId()));
											intent.setClass(ServiceActivity.this, NewsActivity.class);
											startActivity(intent);
										
										//表示 链接 跳转 
										} else if(itemList.get(svpv.getViewPager().getCurrentItem()).getTargetid() == 1){
											Intent intent = new Intent();
											SharedPreferences preference = getSharedPreferences("User", Activity.MODE_PRIVATE);
											Map<String, ?> userMap = preference.getAll();
											String userId = (String)userMap.get("userid");
											String mobile = (String)userMap.get("Phone");
											String nick = (String)userMap.get("nick");
											String appcode = (String)userMap.get("appcode");
											String gender = (String)userMap.get("gender");
											String faceurl = (String)userMap.get("faceurl");
											String name = (String)userMap.get("name");
											
											String strVer = Integer.toString(Utils.getVersionCode(ServiceActivity.this));
											String strTime = Long.toString(System.currentTimeMillis()/1000);
											
											// Builds the same comma-joined user summary as the
											// grid click handler, then DES-encodes it and passes
											// it as uk.
											String strSource = "";
											// userid,手机号,昵称,来源,版本号,时间戳,设备号,gender性别,faceurl（头像地址）, name（真实名称）
											if(!Utils.isNullString(userId)){
												strSource += userId+",";
											}else{
												strSource += ",";
											}
											if(!Utils.isNullString(mobile)){
												strSource += mobile+",";
											}else{
												strSource += ",";
											}
											if(!Utils.isNullString(nick)){
												strSource += nick+",";
											}else{
												strSource += ",";
											}
											strSource += "2,"+strVer+","+strTime+",";
											if(!Utils.isNullString(appcode)){
												strSource += appcode+",";
											}else{
												strSource += ",";
											}
											if(!Utils.isNullString(gender)){
												strSource += gender+",";
											}else{
												strSource += ",";
											}
											if(!Utils.isNullString(faceurl)){
												strSource += faceurl+",";
											}else{
												strSource += ",";
											}
											if(!Utils.isNullString(name)){
												strSource += name;
											}
											String strEncode = "";
											try {
												strEncode = DESTools.encode(strSource);
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											
											// Makes the same ? versus & choice as for grid links;
											// the title is also passed here.
											if(itemList.get(svpv.getViewPager().getCurrentItem()).getLinkurl().contains("?")){

												intent.putExtra("shareurl", itemList.get(svpv.getViewPager().getCurrentItem()).getLinkurl() + "&from=tznews");
												try {
													intent.putExtra("linkurl", itemList.get(svpv.getViewPager().getCurrentItem()).getLinkurl() + "&uk="+URLEncoder.encode(strEncode, "utf-8") +"&from=tznews");
												} catch (Exception e) {
													e.printStackTrace();
												}
											}else{
												intent.putExtra("shareurl", itemList.get(svpv.getViewPager().getCurrentItem()).getLinkurl() + "?from=tznews");
												
												try {
													intent.putExtra("linkurl", itemList.get(svpv.getViewPager().getCurrentItem()).getLinkurl() + "?uk="+URLEncoder.encode(strEncode, "utf-8") + "&from=tznews");
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											intent.putExtra("title",itemList.get(svpv.getViewPager().getCurrentItem()).getTitle());
											intent.putExtra("imgurl",  itemList.get(svpv.getViewPager().getCurrentItem()).getPicUrl());
											intent.setClass(ServiceActivity.this, LinkNewsActivity.class);
											
											startActivity(intent);
										
										}
									}
								});
					        	
					        	
					        	
					        	// One dot is made per image and added to dotlayout in the same
					        	// order as imageViewList, so dot i matches page i.
					        	View view = new View(ServiceActivity.this, null, R.style.dot_style);
								view.setBackgroundResource(R.drawable.dot_normally);
								// 定义dot的边界
								LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(dip2px(ServiceActivity.this,5), dip2px(ServiceActivity.this,5));// 宽，高
								// 定义控件的边界
								layoutparam.setMargins(dip2px(ServiceActivity.this,5), 0, dip2px(ServiceActivity.this,5), 0);// 上边下边都是0，左边右边都是5dp
								view.setLayoutParams(layoutparam);
								dotlayout.addView(view);// 添加到dotlayout中
								dots.add(view);// 添加到ArrayList<View> dots中
								imageViewList.add(imgview);
					        }
					        // The first dot starts highlighted, matching oldPosition 0 in
					        // MyPageChangeListener. dots has at least one view here because
					        // itemList is non-empty.
					        dots.get(0).setBackgroundResource(R.drawable.dot_focus);
					        svpv.setDots(dots);
					        
					        svpv.getViewPager().setAdapter(new MyAdapter(imageViewList));
					        svpv.getViewPager().setOnPageChangeListener(new MyPageChangeListener());
					        		
					        // Enabled before the thread starts, so its first pass posts a tick
					        // immediately and then sleeps.
					        isContinue = true;
					        // 每 3 秒发送一次切换消息，界面销毁后停止
					        new Thread() {
					        	@Override
					        	public void run() {
					        		// The loop ends once isDestroyed() reports the activity
					        		// destroyed; this is checked before each possible post.
					        		while (!isDestroyed()) {
					        			if (isContinue) {
					        				Message msg = new Message();
					        				msg.what = 999;
					        				handler.sendMessage(msg);
					        			}
					        			// 手指按住轮播图时也等待，不空转
					        			try {
					        				sleep(3000);
					        			} catch (InterruptedException e) {
					        			}
					        		}
					        	};
					        }.start();
				        }
					        

						break;
					case 999:
						// Shows the page whose index svpv holds, then calls addCurrentItem.
						// onPageSelected writes the shown position back into svpv, so a manual
						// swipe also changes where the next tick starts.
						svpv.getViewPager().setCurrentItem(svpv.getCurrentItem());
						svpv.addCurrentItem();//完成一次切换
						break;
				}
					
				
			}
		};
		 
		 return handler;
	}
	
	/**
	 * Page adapter over prebuilt ImageViews, one per carousel item.
	 */
	private class MyAdapter extends PagerAdapter{
	  	private List<ImageView> views;
	  	public MyAdapter(List<ImageView> views) {  
	           this.views = views;  
	       }  
	  	
	  	@Override
	  	public int getCount() {
	  			// A null list reports zero pages.
	  			return views != null ? views.size() : 0;
	  	}
	  		/******页面不做移除*****/
	  		@Override
	  		public void destroyItem(View container, int position, Object object) {
	  		}

	  	@Override
	  	public Object instantiateItem(View container, int position) {

	  		// Because destroyItem never removes pages, a view may already be attached when it is
	  		// requested again. addView then throws, the exception is swallowed, and the attached
	  		// view stays in place.
	  		try{
	  			((ViewPager) container).addView(views.get(position));
	  		}catch(Exception e){
	  		}
	  		
	  		return views.get(position);
	  	}

	  	@Override
	  	public boolean isViewFromObject(View view, Object object) {
	  	   // Pages are the ImageViews themselves, so an identity comparison matches a page to its
	  	   // view.
	  	   return view == object ;

	  	}
	  }
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Index of the dot currently highlighted; it starts at 0 like the focus set in
		 * handleMessage.
		 */
		private int oldPosition = 0;
		
		@Override
		public void onPageScrollStateChanged(int position) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			//取消小点的原有位置
			svpv.getDots().get(oldPosition).setBackgroundResource(R.drawable.dot_normally);
			
			//获取当前点
			svpv.getDots().get(position).setBackgroundResource(R.drawable.dot_focus);
			
			// Keeps svpv's index in step with the visible page for the next auto-advance tick.
			svpv.setCurrentItem(position);
			
			oldPosition = position;
		}
		
	}
	
	private class MyTouchListener implements View.OnTouchListener {
		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
	        	// DOWN and MOVE pause auto-advance; UP and any other action, such as cancel,
	        	// resume it.
	        	switch (event.getAction()) {
		           case MotionEvent.ACTION_DOWN:
		        	   isContinue = false;
		               break;
		           case MotionEvent.ACTION_UP:
		        	   isContinue = true;
		               break;
		           case MotionEvent.ACTION_MOVE:
		        	   isContinue = false;
		               break;
		           default: 
		        	   isContinue = true;
		        	   break;
		        }
	        	//false 时继续执行onclick  true时不执行
		        return false;
		   }
	  }
	
	/**
	 * Fetches service icons and carousel items off the main thread and reports back through
	 * message 1.
	 */
	private void GetAppIcon() {

		serviceList.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Map<String, Object> maps = new HashMap<String, Object>();
				
				String result = new JsonHttp().GetServiceData("GetServiceData");
				// A null or empty response does nothing: no message is sent.
				if(result != null && !result.equals("")) {
					try {
						// 获取json
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("ret")) {
							int ret = jsonObject.getInt("ret");
							// Only ret 1 is parsed; any other value, or a missing ret, sends no
							// message.
							if (ret == 1) {
								//图标列表
								JSONObject dataObject = jsonObject.getJSONObject("data");
								if (dataObject.has("services")) {
									JSONObject jObject = dataObject.getJSONObject("services");
									if (jObject.has("list")){
										JSONArray jsonArray = jObject.getJSONArray("list");
										// Each service field is optional, so a missing key leaves
										// that model field unset.
										for (int i = 0; i < jsonArray.length(); i++) {
											ServiceModel serviceModel = new ServiceModel();
											JSONObject jsonObject2 = jsonArray.getJSONObject(i);
											if(jsonObject2.has("serviceid")) {
												serviceModel.setServiceId(jsonObject2.getInt("serviceid"));
											}
											if(jsonObject2.has("imgurl")) {
												serviceModel.setServiceUrl(jsonObject2.getString("imgurl"));
											}
											if(jsonObject2.has("linkurl")) {
												serviceModel.setLinkto(jsonObject2.getString("linkurl"));
											}
											serviceList.add(serviceModel);
										}
									}
								}
								// 图片
								
								if (dataObject.has("focus")) {
									JSONObject jObject = dataObject.getJSONObject("focus");
									if (jObject.has("list")){
										JSONArray jsonArray = jObject.getJSONArray("list");
										// Focus fields are required. getInt or getString throws
										// JSONException when a key is missing, the outer catch
										// prints it, and message 1 is never sent.
										for (int i = 0; i < jsonArray.length(); i++) {
											
											JSONObject jsonObject2 = jsonArray.getJSONObject(i);
											NewsThumbModel newsThumb = new NewsThumbModel();
											newsThumb.setNewsId(jsonObject2.getInt("newsid"));
											newsThumb.setTitle(jsonObject2.getString("title"));
											newsThumb.setPicUrl(jsonObject2.getString("picurl"));
											newsThumb.setLinkurl(jsonObject2.getString("linkurl"));
											newsThumb.setTargetid(jsonObject2.getInt("targetid"));
											
											itemList.add(newsThumb);
										}
									}
								}
								// Sent only after both lists are filled, so the handler sees
								// complete data.
								handler.sendEmptyMessage(1);

							}

						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			
			}
		}).start();

		
	}

}
