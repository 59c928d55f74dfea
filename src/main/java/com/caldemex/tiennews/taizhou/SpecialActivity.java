/*
 * Shows a news topic: a header image, a brief, a grid of section names and one list that mixes
 * section headers with news items. onCreate checks connectivity and closes with a toast when
 * offline. Otherwise it inflates the layout, reads topicId and starts getSpecialModel.
 * getSpecialModel fetches the topic JSON on a worker thread and parses it into specialModel,
 * itemList, posList and newsThumbList. The worker then posts message 1 to a main-thread Handler,
 * which runs addItem to build the views and turns on sharing; a parse error posts message 0
 * instead.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.adapter.SpecialItemAdapter;
import com.caldemex.tiennews.adapter.SpecialThumbAdapter;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.DragGrid;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.model.SpecialItemModel;
import com.caldemex.tiennews.model.SpecialModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends Activity{

	/**
	 * The topic to fetch, taken from the "topicId" intent extra; 0 when the extra is absent.
	 */
	private int topicId;
	private String topicname;
	/**
	 * Pixel width of the default display, passed on to the list adapter.
	 */
	private int screenWidth;

	private boolean isConnection;
	private NetworkDetector cd;
	private View rootView;
	
	private LayoutInflater inflater;
	private LinearLayout ll_special;
	/**
	 * Created on the main thread in onCreate, so messages from the worker thread are handled on
	 * the UI thread, where views may be changed.
	 */
	private Handler handler;
	
	/**
	 * Filled by the worker thread. Each header field is set only when its key is present in the
	 * response.
	 */
	private SpecialModel specialModel = new SpecialModel();
	private TextView tv_brief;
	private TextView tv_detail; 
	private LinearLayout ll_btn;
	private ImageView iv_topimage;
	private ImageView iv_share;
		
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		// When offline nothing is inflated or fetched: the toast shows and the activity finishes
		// without calling setContentView.
		if (isConnection) {
			inflater = getLayoutInflater();
			rootView=inflater.inflate(R.layout.layout_newsspacial, null);
			handler = createHandler();
			topicId = getIntent().getIntExtra("topicId", 0);
			RelativeLayout btn_back=(RelativeLayout)rootView.findViewById(R.id.btn_back);
			ll_special=(LinearLayout)rootView.findViewById(R.id.ll_spacial);
			iv_share=(ImageView)rootView.findViewById(R.id.iv_share);
			tv_detail=(TextView)rootView.findViewById(R.id.tv_detail);
			if(topicname !=null){
				tv_detail.setText(topicname);
			}
			btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Sets up the shared loader with default settings before addItem later calls
			// displayImage.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));// 初始化

			getScreenWidth();
			// Returns at once; the content arrives later through the handler.
			getSpecialModel();
			// The root view goes on screen with ll_special still empty; addItem appends the list
			// into it once the data arrives.
			setContentView(rootView);
		} else {
			Toast.makeText(SpecialActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@SuppressLint("NewApi")
	void getScreenWidth()
	{
		// getSize fills size with the display dimensions in pixels, and only the width is kept.
		Point size = new Point();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);                 
		screenWidth = size.x;    
	}
	
	private void getSpecialModel(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JsonHttp jsonHttp = new JsonHttp();
				// The network call runs here, off the UI thread. A null or empty result ends the
				// thread without posting any message.
				String result = jsonHttp.GetNewsTopic("GetNewsTopic_V2", topicId);
				if(result !=null && !"".equals(result)){
					try{
						JSONObject jObject = new JSONObject(result);
						int ret = jObject.getInt("ret");
						// An empty response or any ret other than 1 posts no message, so no list
						// content is added. A JSONException posts message 0, a failure notice.
						if(ret ==1 ){
							JSONObject dataObject = jObject.getJSONObject("data");
							if(dataObject.has("topicid"))
								specialModel.setTopicid(dataObject.getInt("topicid"));
							if(dataObject.has("topicname"))
								specialModel.setTopicname(dataObject.getString("topicname"));
							if(dataObject.has("imgurl"))
								specialModel.setHeadurl(dataObject.getString("imgurl"));
							if(dataObject.has("brief"))
								specialModel.setBrief(dataObject.getString("brief"));
							// sortlist holds the section names for the grid. At this point
							// itemList still means the String field, because the local list of the
							// same name is declared further down.
							if(dataObject.has("sortlist")){
								JSONArray sortArray = dataObject.getJSONArray("sortlist");
								for(int j =0 ; j < sortArray.length(); j++){
									itemList.add(sortArray.getString(j));
								}
							}
							// getJSONArray throws when "list" is missing, which reaches the catch
							// and posts message 0.
							JSONArray jsonArray = dataObject.getJSONArray("list");
							ArrayList<SpecialItemModel> itemList = new ArrayList<SpecialItemModel>();
							// Flattens the sections into newsThumbList. Each entry with a sortname
							// adds a header marker (specialtype true) and records its index in
							// posList, and that entry's news items follow it. Example: section A
							// with two items and section B with one give newsThumbList [A, a1, a2,
							// B, b1] and posList [0, 3].
							for(int i =0 ; i <jsonArray.length(); i++){
								NewsThumbModel newsThumb = new NewsThumbModel();
								JSONObject itemObject = jsonArray.getJSONObject(i);
								SpecialItemModel itemModel = new SpecialItemModel();
								if(itemObject.has("sortname")){
									newsThumb.setTitle(itemObject.getString("sortname"));
									newsThumb.setSpecialtype(true);
									newsThumbList.add(newsThumb);
									posList.add(newsThumbList.size()-1);
								}
								if(itemObject.has("newslist")){
									JSONArray newsArray  = itemObject.getJSONArray("newslist");
									ArrayList<NewsThumbModel> newsList = new ArrayList<NewsThumbModel>();
									for(int m = 0 ; m < newsArray.length(); m++){
										JSONObject newsObject = newsArray.getJSONObject(m);
										NewsThumbModel newsModel = new NewsThumbModel();
										if(newsObject.has("typeid"))
											newsModel.setTypeid(newsObject.getInt("typeid"));
										if(newsObject.has("newsid"))
											newsModel.setNewsId(newsObject.getInt("newsid"));
										if(newsObject.has("labelid"))
											newsModel.setLabelid(newsObject.getInt("labelid"));
										if(newsObject.has("targetid"))
											newsModel.setTargetid(newsObject.getInt("targetid"));
										if(newsObject.has("title"))
											newsModel.setTitle(newsObject.getString("title"));
										if(newsObject.has("picurl"))
											newsModel.setPicUrl(newsObject.getString("picurl"));
										if(newsObject.has("picurl2"))
											newsModel.setPicUrl2(newsObject.getString("picurl2"));
										if(newsObject.has("picurl3"))
											newsModel.setPicUrl3(newsObject.getString("picurl3"));
										if(newsObject.has("linkurl"))
											newsModel.setLinkurl(newsObject.getString("linkurl"));
										if(newsObject.has("addtime"))
											newsModel.setAddtime(newsObject.getString("addtime"));
										if(newsObject.has("comments"))
											newsModel.setComments(newsObject.getString("comments"));
										if(newsObject.has("iscomment"))
											newsModel.setIscomment(newsObject.getBoolean("iscomment"));
										// Items with typeid 2 are left out of both the section's
										// own list and the flat list.
										if(newsModel.getTypeid() !=2){
											newsList.add(newsModel);
											newsThumbList.add(newsModel);
										}
									}
									itemModel.setNewsList(newsList);
								}
								itemList.add(itemModel);
							}
							specialModel.setSpecialItemList(itemList);
							// Message 1 is posted only when parsing finished without an exception,
							// so addItem runs only on fully parsed lists.
							Message msg = new Message();
							msg.what=1;
							handler.sendMessage(msg);
						}
					}catch(JSONException e){
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread after message 1. It builds a header view holding the image, the brief
	 * and the section grid. That header goes above the ListView, which is filled from
	 * newsThumbList.
	 */
	private void addItem(){
		
		View headView = inflater.inflate(R.layout.special_head, null);
		iv_topimage=(ImageView)headView.findViewById(R.id.iv_headimage);
		// The header image takes the full window width and a 16:9 height. For example, 1080 px
		// wide gives 1080*9/16 = 607 px after integer division.
		iv_topimage.setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth(SpecialActivity.this),Utils.getWindowsWidth(SpecialActivity.this)*9/16));
		tv_brief=(TextView)headView.findViewById(R.id.tv_brief);
		DragGrid itemGridView=(DragGrid)headView.findViewById(R.id.itemGridView);
		tv_brief.setText(Utils.ToDBC(specialModel.getBrief()));
		tv_detail.setText(specialModel.getTopicname());
		
		View itemView = inflater.inflate(R.layout.item_spacialnews, null);
		TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
		final ListView listView = (ListView) itemView.findViewById(R.id.spacial_listview);

		// A single adapter serves the flat list, so header markers and news rows share their
		// positions with newsThumbList.
		SpecialThumbAdapter adapter = new SpecialThumbAdapter(SpecialActivity.this, isConnection, newsThumbList);
		adapter.setScreenWidth(screenWidth);
		imageLoader.displayImage(specialModel.getHeadurl(), iv_topimage, options, animateFirstListener);
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		adapter.setOnLeftItemClickListener(new SpecialThumbAdapter.onLeftItemClickListener() {
			
			@Override
			public void onLeftItemClick(View v, int position) {
				// position indexes newsThumbList directly. Clicks on header markers are ignored.
				NewsThumbModel newsModel = newsThumbList.get(position);
				if(!newsModel.isSpecialtype()){
					// targetid 0 opens the news item by its id, and 1 opens the link page with the
					// link address, title and picture. Any other value does nothing.
					if (newsModel.getTargetid() == 0) {
						Intent intent = new Intent();
							intent.putExtra("newsId", Integer.toString(newsModel.getNewsId()));
							intent.setClass(SpecialActivity.this, NewsByLinkActivity.class);  
							startActivity(intent);  
					}else if(1 == newsModel.getTargetid()){
						Intent intent = new Intent();
						intent.putExtra("linkurl", newsModel.getLinkurl());
						intent.putExtra("title", newsModel.getTitle());
						intent.putExtra("imgurl", newsModel.getPicUrl());
						intent.putExtra("isNews", true);
						intent.setClass(SpecialActivity.this, LinkNewsActivity.class);  
						startActivity(intent);  
					}
				}
			}
		});
		
		
		// An empty sortlist hides the section grid.
		if(itemList.size() == 0){
			itemGridView.setVisibility(View.GONE);
		}
		SpecialItemAdapter itemAdapter = new SpecialItemAdapter(SpecialActivity.this, 
				itemList);
		itemAdapter.setOnItemClickListener(new SpecialItemAdapter.onItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// Grid entry n jumps to the n-th recorded header index, and +1 skips the ListView
				// header view at position 0. Example: with posList [0, 3], tapping the second
				// entry selects list position 4, which is header B.
				listView.setSelection(posList.get(position) + 1);
			}
		});
		itemGridView.setAdapter(itemAdapter);
		
		ll_special.addView(itemView);
	}
	
	/**
	 * Section names from sortlist, shown in the section grid.
	 */
	private ArrayList<String> itemList =new ArrayList<String>();
	/**
	 * Indexes into newsThumbList where each section header sits, in parse order.
	 */
	private ArrayList<Integer> posList = new ArrayList<Integer>();
	/**
	 * Flat list of section header markers and news items, in display order.
	 */
	private ArrayList<NewsThumbModel> newsThumbList = new ArrayList<>();
	
	DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb).showImageOnFail(R.drawable.ic_thumb).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();// 设置图片显示选项
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Fades in each image address the first time it finishes loading. Later completions of the
	 * same address show the image without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share it for the life of the process. Entries
		 * are only ever added.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler(){
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Message 0 means the load failed and shows a toast.
					Toast.makeText(SpecialActivity.this, "专题加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					addItem();
					// Sharing is turned on only after the topic has loaded, since showShare reads
					// topicid, headurl and topicname from specialModel.
					iv_share.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showShare();
						}
					});
					break;

				default:
					break;
				}
			}
			
		};
		return handler;
	}
	private void showShare() {
		// ShareSDK is initialised on every share, before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		// The shared link is built from the topic id. The app logo is the image unless the topic
		// has a non-empty header address.
		String topicurl = "http://app.news.example/topic.aspx?topicId=" + Integer.toString(specialModel.getTopicid());
		String imageurl = "http://app.news.example/images/applogo.png";
		if(specialModel.getHeadurl() != null && !"".equals(specialModel.getHeadurl())){
			imageurl = specialModel.getHeadurl();
		}
		String title = specialModel.getTopicname();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		oks.setText(getString(R.string.news_share));
		oks.setTitle(title);
		oks.setTitleUrl(topicurl);
		oks.setImageUrl(imageurl);
		oks.setUrl(topicurl);
		oks.setComment(title);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(topicurl);

		// 启动分享GUI
		oks.show(this);

	}

}
