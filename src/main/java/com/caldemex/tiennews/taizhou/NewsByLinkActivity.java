/*
 * Shows one news article, picked by the "newsId" intent extra, in a WebView that loads the article
 * page. Background threads fetch the article's details, a list of bottom ads, and the results of
 * like and collect requests. Each thread posts a numbered message to a Handler, which updates the
 * views on the main thread. onCreate wires all views and creates that Handler before bindData and
 * getAdvs start their threads. Fields such as title, collect, likes, comments and the ad URLs are
 * written by those threads and read by the Handler after the message arrives. Font size and night
 * mode are stored as strings under "font" and "night" in the "User" preferences, and SetFontSize
 * and initNight apply them.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.caldemex.tiennews.adapter.RelativeNewsAdapter;
import com.caldemex.tiennews.common.DESTools;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity inflates its layout by hand and calls setContentView only after every view is
 * wired. A JavaScript bridge named "imagelistner" is exposed to the article page.
 */
@SuppressLint("JavascriptInterface")
public class NewsByLinkActivity extends Activity {
	private LayoutInflater inflater;
	WebView news_content;
	private ScrollView scrollView;
	private LinearLayout loading;
	private TextView tv_tips;
	private TextView tv_setting;
	private ImageView btn_comment;
	private ImageView iv_fav;
	private ImageView iv_share;
	private ImageView iv_zan;
	private ImageView iv_advpic;
	TextView tv_zan;
	private LinearLayout ll_adv;
	private LinearLayout ll_bottom;
	TextView tv_comment;
	TextView tv_author;
	TextView tv_editor;
	private ImageView iv_adv1;
	private ImageView iv_adv2;
	TextView tv_advtitle;
	/**
	 * Mirrors the favourite icon. Handler cases 1, 4 and 5 set it, and the collect thread reads it
	 * to decide which icon to show after a successful server toggle.
	 */
	private boolean isCollect = false;
	/**
	 * When the server sends "1", case 1 shows the collected icon. Any other non-empty value shows
	 * the active icon. An empty value leaves the icon as the layout has it.
	 */
	String collect = "";
	String title = "";
	/**
	 * Only the exact value "1" reveals the comment button and the comment count.
	 */
	String iscomment = "";
	String videourl = "";
	String imgurl = "";
	/**
	 * Stays null when the detail response has no "adsurl" key, and the Handler then hides the
	 * whole ad row.
	 */
	String advpicurl;
	/**
	 * Decoded on the bindData thread before message 1 is sent. It stays null when the download
	 * fails, which also hides the ad row.
	 */
	private Bitmap advImage;
	String advtitle = "";
	String advlinkurl = "";
	/**
	 * Parsed from the string extra in bindData, and it keeps 0 when the extra is missing or not
	 * numeric. LikeNews, mCollect and the share link also read it, so before parsing finishes they
	 * use 0.
	 */
	private int newsId;
	private int comments;
	private int likes;
	private View view;
	/**
	 * Set in onCreate before any worker thread starts. The threads reach it through this field or
	 * through getHandler.
	 */
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When offline, the activity shows a toast and finishes before any view is inflated. The
		// early return keeps SetFontSize and initNight, which both use news_content, on the
		// connected path only.
		super.onCreate(savedInstanceState);
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		if (isConnection) {
			inflater = this.getLayoutInflater();
			// The shared ImageLoader must be initialised before case 9 calls displayImage for the
			// banner images.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			sortId = getIntent().getIntExtra("sortId", 0);
			view = inflater.inflate(R.layout.layout_newsbylink, null);
			news_content = (WebView) view.findViewById(R.id.wv_content);
			tv_tips = (TextView) view.findViewById(R.id.tv_tips);
			// The tips text stays hidden until onPageFinished runs. The comment count and bottom
			// bar stay hidden until message 1 arrives.
			tv_tips.setVisibility(View.GONE);
			tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			tv_comment.setVisibility(View.GONE);
			tv_setting = (TextView) view.findViewById(R.id.tv_setting);
			tv_setting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow();
				}
			});
			tv_author = (TextView) view.findViewById(R.id.tv_author);
			tv_editor = (TextView) view.findViewById(R.id.tv_editor);
			ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
			ll_bottom.setVisibility(View.GONE);
			ll_adv = (LinearLayout) view.findViewById(R.id.ll_adv);
			iv_adv1 = (ImageView) view.findViewById(R.id.iv_adv1);
			iv_adv2 = (ImageView) view.findViewById(R.id.iv_adv2);
			// This is a base size in points. SetFontSize later scales the text through the
			// TextSize setting.
			news_content.getSettings().setDefaultFontSize(20);
			scrollView = (ScrollView) view.findViewById(R.id.scrollView);
			tv_zan = (TextView) view.findViewById(R.id.tv_zan);
			iv_zan = (ImageView) view.findViewById(R.id.btn_zan);
			iv_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LikeNews();
				}
			});
			loading = (LinearLayout) view.findViewById(R.id.list_loading);
			iv_advpic = (ImageView) view.findViewById(R.id.iv_advpic);
			tv_advtitle = (TextView) view.findViewById(R.id.tv_advtitle);
			iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
			iv_fav.setOnClickListener(mCollect);
			RelativeLayout btn_back = (RelativeLayout) view
					.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);
			btn_comment = (ImageView) view.findViewById(R.id.btn_comment);
			iv_share = (ImageView) view.findViewById(R.id.iv_share);
			iv_share.setOnClickListener(mGoShareSDK);
			btn_comment.setVisibility(View.GONE);
			btn_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Passes the news id as the raw string extra, unlike the parsed newsId field.
					// It also passes the current comment count as an int.
					intent.putExtra("newsId", getIntent().getStringExtra(
							"newsId"));
					intent.putExtra("newsTitle", title);
					intent.putExtra("comment_record", comments);
					intent.setClass(NewsByLinkActivity.this,
							NewsCommentActivity.class);
					startActivity(intent);
				}
			});
			// Must run before the banner layout params are built below. Example: a 1080 px wide
			// screen gives two 1080 x 216 banners.
			getScreenWidth();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					screenWidth, screenWidth / 5);
			// Only the first banner gets the 5 dp bottom margin, which separates it from the
			// second.
			lp.setMargins(0, 0, 0, Utils.dip2px(this, 5));
			iv_adv1.setLayoutParams(lp);
			iv_adv2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
					screenWidth / 5));
			// Created before bindData and getAdvs, because both start threads that send messages
			// to it as soon as they finish.
			handler = createHandler();
			WebSettings webSettings = news_content.getSettings();
			webSettings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
			webSettings.setBuiltInZoomControls(true);// 设置使支持缩放
			webSettings.setPluginState(WebSettings.PluginState.ON);
			news_content.setWebChromeClient(new WebChromeClient());
			// The article page URL is the raw newsId extra appended as a query value. A missing
			// extra is appended as "null".
			news_content
					.loadUrl("http://app.news-site.example/InNews.aspx?newsid="
							+ getIntent().getStringExtra("newsId"));
			// Registers the object that the script injected by addImageClickListner calls when an
			// image is tapped.
			addjsinterface();
			news_content.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs after every page finishes loading, so each newly loaded page gets click
					// handlers on the img elements present at that moment.
					addImageClickListner();
					tv_tips.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});
			// The two fetches run on separate threads, so messages 1 and 9 can arrive in either
			// order. Each message touches only its own views.
			bindData();
			getAdvs();
			setContentView(view);
		} else {
			Toast.makeText(this, getString(R.string.not_connect),
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		// isFirst is true here, so an unset or zero night mode does not try to remove an overlay
		// that was never added.
		SetFontSize();
		initNight(true);
	}

	private View.OnClickListener mGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			// When the launching intent carries type 1, this starts MainActivity instead of
			// finishing. This activity then stays in the back stack.
			if (getIntent().getIntExtra("type", 0) == 1) {
				Intent intent = new Intent();
				intent.setClass(NewsByLinkActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				NewsByLinkActivity.this.finish();
			}
		}
	};
	private View.OnClickListener mGoShareSDK = new View.OnClickListener() {
		public void onClick(View v) {
			showShare();
		}
	};

	/**
	 * Written once in onCreate and again by ImgUrlLoadTask before each bitmap download.
	 */
	private Boolean isConnection = false;
	private NetworkDetector cd;

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 1 fills the page from article details, 2 reports a missing
				// article, 4 and 5 set the collect state off and on, 7 refreshes the like count, 8
				// refreshes the adapter, and 9 shows the bottom banners.
				switch (msg.what) {
				case 1:
					// All fields read in this case were written by the bindData thread before it
					// sent message 1.
					scrollView.setVisibility(View.VISIBLE);
					if (collect != null && !"".equals(collect)) {
						if ("1".equals(collect)) {
							iv_fav.setImageResource(R.drawable.icon_collect_already);
							isCollect = true;
						} else {
							iv_fav.setImageResource(R.drawable.icon_collect_active);
						}
					}
					if (iscomment != null && !"".equals(iscomment)
							&& "1".equals(iscomment)) {
						btn_comment.setVisibility(View.VISIBLE);
						tv_comment.setVisibility(View.VISIBLE);
					}
					// The ad picture row is shown only when both the URL and the decoded bitmap
					// exist. Otherwise it is hidden.
					if (advpicurl != null && !"".equals(advpicurl)) {
						if (advImage != null) {
							iv_advpic.setImageBitmap(advImage);
							iv_advpic.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("linkurl", advlinkurl);
									intent.putExtra("title", advtitle);
									intent.setClass(NewsByLinkActivity.this,
											AdvActivity.class);
									startActivity(intent);
								}
							});
						} else {
							ll_adv.setVisibility(View.GONE);
						}
					} else {
						ll_adv.setVisibility(View.GONE);
					}
					// The ad title is shown or hidden on its own, separately from the picture row.
					if (advtitle != null && !"".equals(advtitle)) {
						tv_advtitle.setText(advtitle);
					} else {
						tv_advtitle.setVisibility(View.GONE);
					}
					tv_zan.setText(Integer.toString(likes));
					tv_comment.setText(Integer.toString(comments));
					ll_bottom.setVisibility(View.VISIBLE);
					break;
				// Sent when newsId is not positive or the server returns ret 2. The content and
				// the loading indicator are both hidden.
				case 2:
					scrollView.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					Toast.makeText(NewsByLinkActivity.this,
							getString(R.string.no_news), Toast.LENGTH_SHORT)
							.show();
					break;
				case 4:
					iv_fav.setImageResource(R.drawable.icon_collect_active);
					isCollect = false;
					break;
				case 5:
					iv_fav.setImageResource(R.drawable.icon_collect_already);
					isCollect = true;
					break;
				case 7:
					tv_zan.setText(Integer.toString(likes));
					break;
				case 8:
					adapter.notifyDataSetChanged();
					break;
				// Each banner is made visible only when its picture URL was set by getAdvs. A
				// click handler is attached only when its link URL is also set.
				case 9:
					if (!Utils.isNullString(picurl1)) {
						iv_adv1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(picurl1,
								iv_adv1, options, animateFirstListener);
						if (!Utils.isNullString(linkurl1)) {
							iv_adv1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(NewsByLinkActivity.this,
											LinkNewsActivity.class);
									// Builds a comma-separated string with ten fixed slots:
									// userid, Phone, nick, the literal 2, the app version code,
									// the current Unix time in seconds, appcode, gender, faceurl
									// and name. Missing values leave empty slots so the positions
									// never shift. Example: with only userid "12" stored, version
									// V and time T, the result is "12,,,2,V,T,,,,".
									SharedPreferences preference = getSharedPreferences(
											"User", MODE_PRIVATE);
									Map<String, ?> userMap = preference.getAll();
									String userId = (String) userMap
											.get("userid");
									String mobile = (String) userMap
											.get("Phone");
									String nick = (String) userMap.get("nick");
									String appcode = (String) userMap
											.get("appcode");
									String gender = (String) userMap
											.get("gender");
									String faceurl = (String) userMap
											.get("faceurl");
									String name = (String) userMap.get("name");

									String version = Integer.toString(Utils
											.getVersionCode(NewsByLinkActivity.this));
									String time = Long.toString(System
											.currentTimeMillis() / 1000);
									String str = "";
									if (!Utils.isNullString(userId)) {
										str += userId + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(mobile)) {
										str += mobile + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(nick)) {
										str += nick + ",";
									} else {
										str += ",";
									}
									str += "2,";
									str += version + ",";
									str += time + ",";
									if (!Utils.isNullString(appcode)) {
										str += appcode + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(gender)) {
										str += gender + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(faceurl)) {
										str += faceurl + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(name)) {
										str += name;
									}
									// DESTools encodes the string. If encoding throws, uk stays
									// empty and the link still carries an empty uk parameter.
									String uk = "";
									try {
										uk = DESTools.encode(str);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A link that already has a query string gets parameters
									// joined with "&". Otherwise the first parameter starts with
									// "?". The share URL gets only the from parameter. The opened
									// link gets the URL-encoded uk first, then from. Example: a
									// link ending "?id=3" becomes
									// "?id=3&uk=<encoded>&from=tznews".
									if (linkurl1.contains("?")) {
										intent.putExtra("shareurl", linkurl1
												+ "&from=tznews");
										try {
											intent.putExtra(
													"linkurl",
													linkurl1
															+ "&uk="
															+ URLEncoder.encode(
																	uk, "utf-8")
															+ "&from=tznews");
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										intent.putExtra("shareurl", linkurl1
												+ "?from=tznews");
										try {
											intent.putExtra(
													"linkurl",
													linkurl1
															+ "?uk="
															+ URLEncoder.encode(
																	uk, "utf-8")
															+ "&from=tznews");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									startActivity(intent);
								}
							});
						}
					}
					// The second banner repeats the first banner's logic exactly, using picurl2
					// and linkurl2.
					if (!Utils.isNullString(picurl2)) {
						iv_adv2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(picurl2,
								iv_adv2, options, animateFirstListener);
						if (!Utils.isNullString(linkurl2)) {
							iv_adv2.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(NewsByLinkActivity.this,
											LinkNewsActivity.class);
									SharedPreferences preference = getSharedPreferences(
											"User", MODE_PRIVATE);
									Map<String, ?> userMap = preference.getAll();
									String userId = (String) userMap
											.get("userid");
									String mobile = (String) userMap
											.get("Phone");
									String nick = (String) userMap.get("nick");
									String appcode = (String) userMap
											.get("appcode");
									String gender = (String) userMap
											.get("gender");
									String faceurl = (String) userMap
											.get("faceurl");
									String name = (String) userMap.get("name");

									String version = Integer.toString(Utils
											.getVersionCode(NewsByLinkActivity.this));
									String time = Long.toString(System
											.currentTimeMillis() / 1000);
									String str = "";
									if (!Utils.isNullString(userId)) {
										str += userId + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(mobile)) {
										str += mobile + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(nick)) {
										str += nick + ",";
									} else {
										str += ",";
									}
									str += "2,";
									str += version + ",";
									str += time + ",";
									if (!Utils.isNullString(appcode)) {
										str += appcode + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(gender)) {
										str += gender + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(faceurl)) {
										str += faceurl + ",";
									} else {
										str += ",";
									}
									if (!Utils.isNullString(name)) {
										str += name;
									}
									String uk = "";
									try {
										uk = DESTools.encode(str);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (linkurl2.contains("?")) {
										intent.putExtra("shareurl", linkurl2
												+ "&from=tznews");
										try {
											intent.putExtra(
													"linkurl",
													linkurl2
															+ "&uk="
															+ URLEncoder.encode(
																	uk, "utf-8")
															+ "&from=tznews");
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										intent.putExtra("shareurl", linkurl2
												+ "?from=tznews");
										try {
											intent.putExtra(
													"linkurl",
													linkurl2
															+ "?uk="
															+ URLEncoder.encode(
																	uk, "utf-8")
															+ "&from=tznews");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									startActivity(intent);
								}
							});
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private RelativeNewsAdapter adapter;
	private int sortId;

	/**
	 * Reads the bitmap that ImgUrlLoadTask cached for the given position. m_caches has a single
	 * slot, so only position 0 is in range.
	 */
	private Bitmap getImage(int position) {
		return m_caches[position];
	}

	/**
	 * Opens the player icon as a raw resource and passes it, together with the given bitmap, to
	 * Utils.combineBitmap. The combined bitmap is wrapped as a drawable.
	 */
	private Drawable combineBitmap(Bitmap bitmap) {
		Resources res = this.getResources();
		InputStream is = res.openRawResource(R.drawable.ic_player);
		BitmapDrawable bmpDraw = new BitmapDrawable(res, is);
		Bitmap ic_player = bmpDraw.getBitmap();
		return new BitmapDrawable(res, Utils.combineBitmap(bitmap, ic_player));
	}

	private int screenWidth;

	/**
	 * Stores the full display width in pixels. The banners and the image scaling in MyImageGetter
	 * use this value.
	 */
	private void getScreenWidth() {
		Point size = new Point();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		screenWidth = size.x;
	}

	/**
	 * Runs on a worker thread. When a non-empty userid is stored, it calls the endpoint that also
	 * reports collect state; otherwise it calls the plain detail endpoint.
	 */
	private void bindData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				try {
					// A missing or non-numeric extra is ignored here. newsId keeps its earlier
					// value, which is 0 on first use, and the else branch then sends message 2.
					newsId = Integer.parseInt(intent.getStringExtra("newsId"));
				} catch (Exception e) {
				}
				if (newsId > 0) {
					SharedPreferences preference = getSharedPreferences("User",
							MODE_PRIVATE);
					Map<String, ?> userMap = preference.getAll();
					String userid = (String) userMap.get("userid");
					String result = "";
					JsonHttp jsonHttp = new JsonHttp();
					if (userid != null && !"".equals(userid)) {
						result = jsonHttp.GetNewsDetailWithCollect(
								"GetNewsDetailWithCollect", newsId,
								Integer.parseInt(userid));
					} else {
						result = jsonHttp.GetNewsDetail("GetNewsDetail",
								newsId);
					}
					// A null or empty response sends no message, so the screen stays in its
					// loading state.
					if (result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// ret 1 fills the fields and sends message 1. ret 2 sends message 2.
							// Any other code sends nothing.
							int retCode = jsonObject.getInt("ret");
							if (retCode == 1) {
								JSONObject dataObject = jsonObject
										.getJSONObject("data");
								title = dataObject.getString("title");
								collect = dataObject.getString("collect");
								likes = dataObject.getInt("likes");
								videourl = dataObject.getString("videourl");
								// The ad keys are read only when present. The other keys use plain
								// getters, so a missing key throws JSONException and no message is
								// sent.
								if(dataObject.has("adsurl")){
									advpicurl = dataObject.getString("adsurl");
									try {
										// The ad picture is downloaded synchronously on this
										// thread, so advImage is ready, or left null, before
										// message 1 is posted.
										URL url = new URL(advpicurl);
										HttpURLConnection conn = (HttpURLConnection) url
												.openConnection();
										InputStream is = conn.getInputStream();
										advImage = BitmapFactory
												.decodeStream(is);
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if(dataObject.has("adslink")){
									advlinkurl = dataObject.getString("adslink");
								}
								if(dataObject.has("adstitle")){
									advtitle = dataObject.getString("adstitle");
								}
								iscomment = dataObject.getString("iscomment");
								comments = dataObject.getInt("comments");
								imgurl = dataObject.getString("imgurl");
								// Waits one second before posting message 1.
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message message = new Message();
								message.what = 1;
								getHandler().sendMessage(message);
							} else if (retCode == 2) {
								Message message = new Message();
								message.what = 2;
								getHandler().sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Message message = new Message();
					message.what = 2;
					getHandler().sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The list is
	 * static and synchronized, so every instance shares it, and a URI fades once per process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	private String picurl1;
	private String linkurl1;
	private String picurl2;
	private String linkurl2;

	/**
	 * Reads at most the first two entries of "data" into the banner fields. Message 9 is sent on
	 * ret 1 even when "data" is absent; the banners then stay as the layout has them.
	 */
	private void getAdvs() {
		new Thread() {
			public void run() {
				JsonHttp jsonHttp = new JsonHttp();
				String result = jsonHttp.GetArticleBottomAd("GetArticleBottomAd");
				try {
					JSONObject jsonObject = new JSONObject(result);
					int retCode = jsonObject.getInt("ret");
					Message msg = new Message();
					if (retCode == 1) {
						if (jsonObject.has("data")) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length() && i < 2; i++) {
								if (i == 0) {
									JSONObject advObject = jsonArray.getJSONObject(i);
									if (advObject.has("PicUrl")) {
										picurl1 = advObject.getString("PicUrl");
									}
									if (advObject.has("LinkUrl")) {
										linkurl1 = advObject.getString("LinkUrl");
									}
								} else if (i == 1) {
									JSONObject advObject = jsonArray.getJSONObject(i);
									if (advObject.has("PicUrl")) {
										picurl2 = advObject.getString("PicUrl");
									}
									if (advObject.has("LinkUrl")) {
										linkurl2 = advObject.getString("LinkUrl");
									}
								}
							}
						}
						msg.what = 9;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * A single-slot cache that getImage and ImgUrlLoadTask share by position.
	 */
	private Bitmap[] m_caches = new Bitmap[1];

	/**
	 * ic_thumb is shown while loading, for an empty URI and on failure. Loaded images are cached
	 * in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb)
			.showImageOnFail(R.drawable.ic_thumb).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Updates likes from the count the server returns. The count changes only when the response
	 * has ret 1 and data.likes, and then message 7 refreshes the label.
	 */
	private void LikeNews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonHttp jsonHttp = new JsonHttp();
				String result = jsonHttp.LikeNews("LikeNews", newsId);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("ret")) {
							if (jsonObject.getInt("ret") == 1) {
								if (jsonObject.has("data")) {
									JSONObject dataObject = jsonObject
											.getJSONObject("data");
									if (dataObject.has("likes")) {
										likes = dataObject.getInt("likes");
										handler.sendEmptyMessage(7);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Turns three HTML entities back into characters. "&amp;" is replaced last, so "&amp;lt;"
	 * becomes "&lt;" and not "<". An empty string is returned unchanged.
	 */
	private static String outHtml(String str) {
		if (str.length() > 0) {
			str = str.replace("&lt;", "<");
			str = str.replace("&gt;", ">");
			str = str.replace("&amp;", "&");
			return str;
		} else
			return str;
	}

	private View.OnClickListener mCollect = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences preference = getSharedPreferences("User",
					MODE_PRIVATE);
			Map<String, ?> userMap = preference.getAll();
			final String userid = (String) userMap.get("userid");
			// Without a stored userid, a dialog offers to open UserLoginActivity, and no server
			// call is made.
			if (userid == null || "".equals(userid)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NewsByLinkActivity.this);
				builder.setMessage("登录后才能收藏，是否登录？");
				builder.setTitle("提示");
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.putExtra("isOpen", true);
								intent.setClass(NewsByLinkActivity.this,
										UserLoginActivity.class);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			} else {
				final JsonHttp jsonHttp = new JsonHttp();
				new Thread() {
					@Override
					public void run() {
						// Each successful call toggles the collect state. The icon direction comes
						// from isCollect as it stands when the response arrives.
						String result = jsonHttp.SetCollect("SetCollect",
								newsId, Integer.parseInt(userid));
						try {
							JSONObject jsonObject = new JSONObject(result);
							int retCode = jsonObject.getInt("ret");
							Message msg = new Message();
							if (retCode == 1) {
								// When the article is already collected, message 4 switches it to
								// not collected. Otherwise message 5 switches it to collected.
								if (isCollect) {
									msg.what = 4;
									handler.sendMessage(msg);
								} else {
									msg.what = 5;
									handler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// newsId is embedded in the share link. title and imgurl stay empty if the details have
		// not arrived, and an empty imgurl falls back to the app logo URL.
		String newsurl = "http://app.news-site.example/news.aspx?newsid=" + newsId;
		String imageurl = "http://app.news-site.example/images/applogo.png";
		if (imgurl.length() > 0) {
			imageurl = imgurl;
		}
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 分享文本
		oks.setText(getString(R.string.news_share));
		// 标题
		oks.setTitle(title);
		// 标题的网络链接
		oks.setTitleUrl(newsurl);
		// 图片的网络路径
		oks.setImageUrl(imageurl);
		// 分享链接
		oks.setUrl(newsurl);
		// 评论
		oks.setComment(title);
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(newsurl);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Page script calls openImage as window.imagelistner.openImage. It starts ShowImgActivity with
	 * the image URL as the "image" extra.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowImgActivity.class);
			context.startActivity(intent);
		}
	}

	private void addjsinterface() {
		news_content.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");
	}

	/**
	 * Runs script through a javascript: URL that sets an onclick handler on each img currently in
	 * the document. Images added afterwards get no handler.
	 */
	@SuppressLint("JavascriptInterface")
	private void addImageClickListner() {
		news_content
				.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()  " + "      {  "
						+ "          window.imagelistner.openImage(this.src);  "
						+ "      }" + "  }" + "})()");

	}

	private ValueCallback<Uri[]> mUploadMessage;
	private ValueCallback<Uri> mUploadMessage1;
	private static int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onPause() {
		// Reloads the article page before the pause is passed on to the superclass.
		news_content.reload();
		super.onPause();
	}

	/**
	 * The settings popup holds a font SeekBar, 4/5 of the window width, and a night mode button.
	 * Each SeekBar change is saved and applied at once through SetFontSize.
	 */
	private void showPopupWindow() {
		View contentView = inflater.inflate(R.layout.alert_newssetting, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(Utils.getWindowsWidth(this) * 4) / 5,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		SeekBar seekbar_def = (SeekBar) contentView
				.findViewById(R.id.seekbar_def);
		// The stored value is a string parsed with Integer.valueOf. When it is unset, the bar
		// starts at 2, matching the NORMAL default in SetFontSize.
		if (Utils.getUserPreferencesItem(getApplicationContext(), "font") == null) {
			seekbar_def.setProgress(2);
		} else {
			seekbar_def.setProgress(Integer.valueOf(Utils
					.getUserPreferencesItem(getApplicationContext(), "font")));
		}
		seekbar_def.setLayoutParams(lp);
		seekbar_def.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				SharedPreferences preference = getSharedPreferences("User",
						MODE_PRIVATE);
				Editor editor = preference.edit();
				editor.putString("font", Integer.toString(progress));
				editor.commit();
				SetFontSize();
			}
		});
		RelativeLayout parent = (RelativeLayout) contentView
				.findViewById(R.id.parent);
		LinearLayout ll_something = (LinearLayout) contentView
				.findViewById(R.id.ll_something);
		Button btn_night = (Button) contentView.findViewById(R.id.btn_night);
		// The button label names the mode the user will switch to. An unset or 0 value shows the
		// night mode label.
		if (Utils.getUserPreferencesItem(getApplicationContext(), "night") == null) {
			btn_night.setText(getString(R.string.news_nightmode));
		} else {
			if (Integer.valueOf(Utils.getUserPreferencesItem(
					getApplicationContext(), "night")) == 0) {
				btn_night.setText(getString(R.string.news_nightmode));
			} else {
				btn_night.setText(getString(R.string.news_whitemode));
			}
		}
		btn_night.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored night value between 0 and 1. initNight(false) then adds or
				// removes the overlay to match.
				int night = 0;
				if (Utils.getUserPreferencesItem(getApplicationContext(),
						"night") == null) {
					night = 0;
				} else {
					night = Integer.valueOf(Utils.getUserPreferencesItem(
							getApplicationContext(), "night"));
				}
				if (night == 0) {
					SharedPreferences preference = getSharedPreferences("User",
							MODE_PRIVATE);
					Editor editor = preference.edit();
					editor.putString("night", Integer.toString(1));
					editor.commit();
				} else {
					SharedPreferences preference = getSharedPreferences("User",
							MODE_PRIVATE);
					Editor editor = preference.edit();
					editor.putString("night", Integer.toString(0));
					editor.commit();
				}
				initNight(false);
			}
		});
		// The empty click handler consumes taps on the content box. Otherwise those taps would
		// reach parent, whose handler dismisses the popup.
		ll_something.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The popup is focusable and fills the screen. The touch interceptor returns false, so
		// touches go through normal dispatch.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(news_content, 0, 0);
	}

	/**
	 * Maps stored font values 0 to 4 onto SMALLEST through LARGEST. An unset value means 2, which
	 * is NORMAL. Any other value leaves the current text size unchanged.
	 */
	private void SetFontSize() {
		WebSettings webSettings = news_content.getSettings();
		int font_size = 2;
		if (Utils.getUserPreferencesItem(getApplicationContext(), "font") == null) {
			font_size = 2;
		} else {
			font_size = Integer.valueOf(Utils.getUserPreferencesItem(
					getApplicationContext(), "font"));
		}
		switch (font_size) {
		case 0:
			webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 1:
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 2:
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 3:
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 4:
			webSettings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		default:
			break;
		}
	}

	/**
	 * One translucent black overlay, created lazily and reused. The same instance is added and
	 * removed whenever night mode changes.
	 */
	private TextView layer;
	private boolean layerAdded = false;

	/**
	 * With night set to 1, the overlay is added over the window at alpha 0.6. FLAG_NOT_TOUCHABLE
	 * and FLAG_NOT_FOCUSABLE let touches and focus pass to the page below. With any other value,
	 * the overlay is removed unless this is the first call from onCreate.
	 */
	private void initNight(boolean isFirst) {
		int night = 0;
		if (Utils.getUserPreferencesItem(getApplicationContext(), "night") == null) {
			night = 0;
		} else {
			night = Integer.valueOf(Utils.getUserPreferencesItem(
					getApplicationContext(), "night"));
		}
		if (layer == null) {
			layer = new TextView(getApplicationContext());
			layer.setAlpha((float) 0.6);
			layer.setBackgroundColor(getResources().getColor(R.color.black));
		}
		if (night == 1) {
			// 半透明黑色遮罩层，不接收触摸和焦点
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			getWindowManager().addView(layer, lp);
		} else {
			if (!isFirst) {
				getWindowManager().removeViewImmediate(layer);
			}
		}
	}

	/**
	 * A one-slot handoff between threads. flag true means the slot is empty. setDrawable waits
	 * while a drawable is still pending, and getDrawable waits while the slot is empty. Each waits
	 * at most once and then notifies the other side.
	 */
	class TextViewInfo {
		private boolean flag = true;
		private Drawable drawable = null;

		public synchronized void setDrawable(Drawable drawable) {
			if (!flag) {
				try {
					super.wait();
				} catch (Exception e) {
				}
			}
			this.drawable = drawable;
			this.flag = false;
			super.notify();
		}

		public synchronized Drawable getDrawable() {
			if (flag) {
				try {
					super.wait();
				} catch (Exception e) {
				}
			}
			this.flag = true;
			super.notify();
			return drawable;
		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}

	// 文章中的图片地址替换
	public class MyImageGetter implements Html.ImageGetter {
		private Context context;
		private TextView tv;

		public MyImageGetter(Context c, TextView tv) {
			this.context = c;
			this.tv = tv;
		}

		/**
		 * The cache file name is the source with "/" replaced by "z", plus the last dot-separated
		 * segment as an extension. Example: "a/b.png" gives "<filesDir>/azb.png.png". A cached
		 * image is scaled to screenWidth - 16 while keeping its aspect ratio: 400 x 300 on a 1080
		 * px screen becomes 1064 x 798. An uncached image returns a placeholder while ImageAsync
		 * downloads it.
		 */
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			String imageName = source.replace("/", "z");
			String[] ss = source.split("\\.");
			String extend = ss[ss.length - 1];
			String fileNameString = context.getFilesDir() + "/" + imageName
					+ ('.' + extend);
			File file = new File(fileNameString);
			if (!file.exists()) {
				Resources res = context.getResources();
				URLDrawable urlDrawable = new URLDrawable(
						res.getDrawable(R.drawable.ic_thumb));

				// get the actual source
				ImageAsync asyncTask = new ImageAsync(urlDrawable);

				asyncTask.execute(fileNameString, source);
				drawable = urlDrawable;
			} else {
				drawable = Drawable.createFromPath(fileNameString);
				int textViewWidth = screenWidth - 16;
				int textViewHeight = (int) ((float) drawable
						.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth() * textViewWidth);
				drawable.setBounds(0, 0, textViewWidth, textViewHeight);
			}
			return drawable;
		}

		// 图片获取的方法，第一个参数为在手机中的保存路径，第二个参数为图片源路径
		private class ImageAsync extends
				AsyncTask<String, Integer, Drawable> {

			private URLDrawable drawable;

			public ImageAsync(URLDrawable drawable) {
				this.drawable = drawable;
			}

			/**
			 * Downloads the image through HttpClient into a buffered entity. Any failure returns
			 * null. The bytes are written to the cache file in 4 KB chunks, creating parent
			 * directories as needed, and the drawable is then decoded from that file.
			 */
			@Override
			protected Drawable doInBackground(String... params) {
				Drawable drawable = null;
				String fileName = params[0];
				String imgurl = params[1];
				InputStream in = null;

				try {
					HttpGet http = new HttpGet(imgurl);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(http);
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
							response.getEntity());
					in = bufferedHttpEntity.getContent();
				} catch (Exception e) {
				}
				if (in == null) {
					return null;
				} else {
					try {
						File file = new File(fileName);
						// 确保保存目录存在
						String base = file.getParent();
						File baseFile = new File(base);
						if (!baseFile.exists()) {
							baseFile.mkdirs();
						}
						file.createNewFile();
						FileOutputStream fileout = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int r = 0;
						while ((r = in.read(buffer)) != -1) {
							fileout.write(buffer, 0, r);
						}
						fileout.flush();
						fileout.close();
					} catch (Exception e) {
						return null;
					}
				}
				drawable = Drawable.createFromPath(fileName);

				return drawable;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);
				// Puts the downloaded drawable inside the placeholder. Setting the text again
				// makes the TextView lay out its spans with the new bounds.
				if (result != null) {
					drawable.setDrawable(result);
					tv.setText(tv.getText()); // 如果有图片引用 就把内容重新设置一下
				}
			}
		}

		/**
		 * Draws whatever drawable it currently holds. Its own bounds always match the inner
		 * drawable's bounds, scaled to screenWidth - 16.
		 */
		public class URLDrawable extends BitmapDrawable {

			private Drawable drawable;

			@SuppressWarnings("deprecation")
			public URLDrawable(Drawable defaultDraw) {
				setDrawable(defaultDraw);
			}

			/**
			 * The height is the intrinsic height-to-width ratio times the target width. Both this
			 * wrapper and the inner drawable get the same bounds.
			 */
			private void setDrawable(Drawable nDrawable) {
				this.drawable = nDrawable;
				int textViewWidth = screenWidth - 16;
				int textViewHeight = (int) ((float) drawable
						.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth() * textViewWidth);
				this.drawable.setBounds(0, 0, textViewWidth, textViewHeight);
				this.setBounds(0, 0, textViewWidth, textViewHeight);
			}

			@Override
			public void draw(Canvas canvas) {
				drawable.draw(canvas);
			}
		}
	}

	/**
	 * Holds the ImageView that ImgUrlLoadTask fills once its bitmap arrives.
	 */
	private class ImgUrlHolder {
		ImageView m_videoimage;
	}

	/**
	 * Expects the holder, the image URL and an Integer position as its three parameters.
	 * Connectivity is checked again before downloading, and no bitmap is fetched while offline.
	 */
	class ImgUrlLoadTask extends AsyncTask<Object, Void, Bitmap> {
		ImgUrlHolder mHolder;
		int position;

		@Override
		protected Bitmap doInBackground(Object... params) {

			if (isCancelled()) {
				return null;
			}

			mHolder = (ImgUrlHolder) params[0];
			String url = (String) params[1];
			position = (Integer) params[2];
			Bitmap bitmap = null;
			isConnection = cd.isConnectingToInternet();
			if (isConnection) {
				bitmap = Utils.getHttpBitmap(url, false);
			}
			return bitmap;
		}

		private void cacheImage(int position, Bitmap bitmap) {
			m_caches[position] = bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A failed or skipped download leaves the image view and the cache untouched.
			if (bitmap == null)
				return;

			// Shows the bitmap combined with the player icon, but caches the raw bitmap at the
			// given position.
			mHolder.m_videoimage.setImageDrawable(combineBitmap(bitmap));
			cacheImage(position, bitmap);
		}
	}
}
