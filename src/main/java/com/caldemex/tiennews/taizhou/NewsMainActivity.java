/*
 * Shows the news home screen: a horizontal strip of root channel tabs above a container where each
 * channel's fragment appears. On creation a background thread fetches the channel list, hands it
 * to Utils with the "User" preferences, reads the selected channels back and posts message 1 to
 * the main-thread handler, which builds the tabs. Building the tabs or tapping one creates that
 * channel's fragment on first use and posts message 2, which shows that fragment and hides the
 * others. A RESULT_OK return from channel management sets a flag so onResume rebuilds the tabs,
 * reusing fragments by channel id.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.ColumnHorizontalScrollView;
import com.caldemex.tiennews.fragment.news.NewsHomeFragment;
import com.caldemex.tiennews.fragment.news.TitleFragment;
import com.caldemex.tiennews.model.ChannelItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页栏目根栏目切换页面
 */
public class NewsMainActivity extends FragmentActivity {
	/**
	 * Request code given to startActivityForResult for ChannelActivity; onActivityResult only
	 * reacts when it comes back with this code.
	 */
	public static final int CHANNELRESULT = 10; // 栏目管理
	/**
	 * Main-thread handler: message 1 builds the tabs after loading, message 2 switches the visible
	 * fragment to the tab index in arg1.
	 */
	private Handler handler;
	private NetworkDetector cd;
	/**
	 * Null until the loader thread or onResume assigns it; each item also carries its fragment
	 * once one is created.
	 */
	private ArrayList<ChannelItemModel> channelList; // 所有栏目
	/**
	 * Position in channelList of the selected tab, which is also the tab view's child position and
	 * id.
	 */
	private int columnSelectIndex = 0; // 选中
	/**
	 * Kindid of the selected channel, kept so onResume can find the same channel after the list is
	 * reordered; -1 before any selection.
	 */
	private int selectkindid = -1; //更改栏目之前选中栏目的kindid值
	/** head 头部 标题内容切换 */
	private RelativeLayout btn_search; // 搜索按钮
	private RelativeLayout btn_back; // 返回按钮
	private RelativeLayout btn_user; //个人中心
	private ImageView button_more_columns;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content; // 根栏目
	private LinearLayout loading;
	RelativeLayout rl_column;
	public ImageView shade_left;
	public ImageView shade_right;

	private Boolean isConnection = false;
	
	/**
	 * Set by onActivityResult and consumed once by the next onResume.
	 */
	private boolean needrefresh = false;
	private int mScreenWidth = 0;
	private LayoutInflater inflater;
	private View view;
    
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// Inflated without a parent and only set as the content view at the end of onCreate; every
		// view below is looked up on this root.
		view = inflater.inflate(R.layout.layout_newshome, null);
		
		/** head 头部 标题内容切换 */
		// 返回按钮
		btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);
		mScreenWidth = Utils.getWindowsWidth(this);
		shade_left = (ImageView) view.findViewById(R.id.shade_left);
		shade_right = (ImageView) view.findViewById(R.id.shade_right);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		button_more_columns = (ImageView) view.findViewById(R.id.button_more_columns);
		button_more_columns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewsMainActivity.this, ChannelActivity.class);
				startActivityForResult(intent, CHANNELRESULT);  //跳转到栏目管理界面，选择或删除栏目
			}
		});
		//个人中心
		btn_user = (RelativeLayout) view.findViewById(R.id.btn_user);
		btn_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewsMainActivity.this, UserHomeActivity.class);
				startActivity(intent);  //跳转到个人中心界面
			}
		});
		//搜索
		btn_search = (RelativeLayout)view.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NewsMainActivity.this, NewsSearchActivity.class);
				startActivity(intent);  //跳转到搜索界面
			}
		});
		
		// The handler must exist before getTitles starts its thread, because the thread posts to
		// it through getHandler.
		handler = createHandler();
		
		getTitles();
		
		// 设置布局显示的View
		setContentView(view);
	}


	/** 初始化栏目数据 */
	private void initTabColumn() {
		// Clears old tabs so a rebuild from onResume does not append a second set.
		mRadioGroup_content.removeAllViews();
		int count = channelList.size();
		//设置滚动条的属性
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			params.topMargin = 5;
			TextView localTextView = new TextView(this);
			localTextView.setTextAppearance(this,R.style.top_category_scroll_view_item_text);
			localTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setId(i);
			localTextView.setPadding(0, 0, 0, 0);
			localTextView.setMaxLines(1);
			// The surrounding spaces widen each tab, since its padding is zero.
			localTextView.setText("     "+ channelList.get(i).getChannelName() + "     ");
			mRadioGroup_content.addView(localTextView, i, params);
			// Only the selected tab creates its fragment and posts message 2 here; after onResume
			// picks index 2, only the third tab's fragment is created or shown.
			if(columnSelectIndex == i) {
				if(channelList.get(i).getChannelFragment() == null){  //如果该栏目还没有创建布局
					// Kindid 1 is the home channel and gets NewsHomeFragment; every other kindid
					// gets TitleFragment.
					if(1 == channelList.get(i).getChannelId()){ //首页
						channelList.get(i).setChannelFragment(new NewsHomeFragment(channelList.get(i).getChannelId()));
						getSupportFragmentManager().beginTransaction().add(R.id.container, channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
					}else{ //其他栏目
						channelList.get(i).setChannelFragment(new TitleFragment(channelList.get(i).getChannelId()));
						getSupportFragmentManager().beginTransaction().add(R.id.container, channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
					}
				}
				//为该栏目设置默认选中
				selectkindid = channelList.get(columnSelectIndex).getChannelId();
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = columnSelectIndex;
				// The message runs after this loop finishes, showing this fragment and hiding all
				// others.
				handler.sendMessage(msg);
				localTextView.setSelected(true);
				localTextView.setTextAppearance(this,R.style.top_category_scroll_view_item_text_select);
			}
			localTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// One pass both clears every other tab and finds the clicked tab's position,
					// which is valid as an index into channelList because tabs were added in list
					// order.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
							((TextView) localView).setTextAppearance(NewsMainActivity.this,R.style.top_category_scroll_view_item_text);
						} else {
							localView.setSelected(true);
							((TextView) localView).setTextAppearance(NewsMainActivity.this,R.style.top_category_scroll_view_item_text_select);
							columnSelectIndex = i;
							if(channelList.get(i).getChannelFragment() == null ){
								if( 1 == channelList.get(i).getChannelId()){
									channelList.get(i).setChannelFragment(new NewsHomeFragment(channelList.get(i).getChannelId()));
									getSupportFragmentManager().beginTransaction().add(R.id.container, channelList.get(i).getChannelFragment()).commitAllowingStateLoss();								
								}else
								{
									channelList.get(i).setChannelFragment(new TitleFragment(channelList.get(i).getChannelId()));
									getSupportFragmentManager().beginTransaction().add(R.id.container, channelList.get(i).getChannelFragment()).commitAllowingStateLoss();									
								}
							}
							selectkindid = channelList.get(columnSelectIndex).getChannelId();
							Message msg = new Message();
							msg.what = 2;
							msg.arg1 = i;
							handler.sendMessage(msg);
						}
					}
				}
			});
		}
	}
	
	/**
	 * @Description: 访问服务器读取根栏目（首页和各个分类）
	 */
	private void getTitles() {
		// The request runs off the main thread; channelList is assigned here and read on the main
		// thread only after message 1 arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonHttp jsonHttp=new JsonHttp();
				String Rdata = jsonHttp.GetAppKindList("GetAppKindList");
				// A null or empty response sends no message, so neither the tabs nor the failure
				// toast appear.
				if(Rdata != null && !"".equals(Rdata)){
					try {
						JSONObject jsonmain = new JSONObject(Rdata);
						int ret = jsonmain.getInt("ret");
						// Only ret 1 is parsed; any other value is ignored the same way as a
						// failed request.
						if(ret == 1){
							JSONObject jsondata = new JSONObject(jsonmain.getString("data"));
							JSONArray vlist = new JSONArray(jsondata.getString("list"));
							ArrayList<ChannelItemModel> channellist = new ArrayList<ChannelItemModel>(); 
							for(int i = 0; i < vlist.length(); i++){
								JSONObject vinfo = vlist.getJSONObject(i);
								ChannelItemModel cim = new ChannelItemModel();
								cim.setChannelId(vinfo.getInt("kindid"));
								cim.setChannelName(vinfo.getString("title"));
								//把首页放在第一个
								if(vinfo.getInt("kindid") == 1){
									channellist.add(0, cim);
								}else {
									channellist.add(cim);
								}
							}
							SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
							Utils.initChannel(preferences, channellist);
							// The tabs follow what getSelectedChannel returns from the
							// preferences, not the raw server list built above.
							channelList = Utils.getSelectedChannel(preferences);
							
							Message msg = new Message();
							msg.what = 1;
							getHandler().sendMessage(msg);
						}
				    } catch (JSONException e) {
				    	//访问异常
					}
				}
			}
		}).start();
	}

	
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1: //载入根栏目
					// Message 1 is sent only after channelList is assigned, so null here means
					// getSelectedChannel returned null.
					if (channelList != null){ //所有栏目
						initTabColumn();
					}else{
						loading.setVisibility(View.GONE);
						Toast.makeText(NewsMainActivity.this, "没有获取到数据，请检查您的网络状况！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					// Message 2 is posted only from initTabColumn or a tab click, both of which
					// run after channelList exists.
					for(int i = 0; i < channelList.size(); i++){
						//在根栏目切换的时候显示相应的布局
						if(i != msg.arg1){
							if(channelList.get(i).getChannelFragment() != null){
								getSupportFragmentManager().beginTransaction().hide(channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
							}
						}else{
							if(channelList.get(i).getChannelFragment() != null){
								getSupportFragmentManager().beginTransaction().show(channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
								if(channelList.get(i).getChannelId() == 1){
									// A fragment reporting no success is removed and its slot set
									// to null, so the next tap or rebuild creates a fresh one for
									// that channel.
									if(!((NewsHomeFragment)channelList.get(i).getChannelFragment()).isSuccess()){  //如果首页没有刷出数据，就remove，重新创建
										getSupportFragmentManager().beginTransaction().remove(channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
										channelList.get(i).setChannelFragment(null);
									}
								}else{
									if(!((TitleFragment)channelList.get(i).getChannelFragment()).isSuccess()){  //如果该栏目没有刷出数据，就remove，重新创建
										getSupportFragmentManager().beginTransaction().remove(channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
										channelList.get(i).setChannelFragment(null);
									}
								}
							}
						}
					}
				default:
					break;
				}
			}
		};
		return handler;
	}
	
	/**
	 * Used by the loader thread to reach the handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//使得在系统内存不足的时候fragment不会重新布局，即不会消失
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cleared first so one channel-management result triggers exactly one rebuild.
		if (needrefresh) {
			needrefresh = false;
			SharedPreferences preferences = getSharedPreferences("User",Context.MODE_PRIVATE);
			try {
				ArrayList<ChannelItemModel> tempchannelList = Utils.getSelectedChannel(preferences);
				// Leaves the current tabs and fragments untouched if either list is missing.
				if(tempchannelList == null || channelList == null)
					return;
				//隐藏所有栏目的布局
				for(int i = 0; i < channelList.size(); i++){
					if(channelList.get(i).getChannelFragment() != null){
						getSupportFragmentManager().beginTransaction().hide(channelList.get(i).getChannelFragment()).commitAllowingStateLoss();
					}
				}
				int i = 0,j = 0;
				//把以前存在的栏目的Fragment赋值给现在的
				for(i = 0; i < tempchannelList.size(); i++){
					for(j = 0; j < channelList.size(); j++){
						if(tempchannelList.get(i).getChannelId() == channelList.get(j).getChannelId()){
							tempchannelList.get(i).setChannelFragment(channelList.get(j).getChannelFragment());
						}
					}
				}
				//原先选中的栏目在新的根栏目列表里还存在吗
				for(i = 0; i < tempchannelList.size(); i++){
					if(tempchannelList.get(i).getChannelId() == selectkindid){
						 columnSelectIndex = i;
						 break;
					}
				}
				// When the loop ends without a match, i equals the size; if the selected kindid 7
				// was removed, the first tab is selected instead.
				if( i == tempchannelList.size()){
					columnSelectIndex = 0;
				}
				channelList = tempchannelList;
				initTabColumn();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as leaving channel management with a cancel, leaves the flag
		// false so onResume does not rebuild.
		if (resultCode == RESULT_OK && requestCode == CHANNELRESULT) {
			needrefresh = true;
		}
	}
	
	
}
