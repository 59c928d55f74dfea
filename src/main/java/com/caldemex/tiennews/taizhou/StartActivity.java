/*
 * Shows a fading splash screen and then opens MainActivity; when the device is online it also
 * fetches and shows up to two start advertisements. Once the fade begins, a worker thread asks
 * JsonHttp for the ad data, stores the image and link addresses in fields, downloads the images,
 * and sends the first to the main thread through the Handler from createHandler. If a second image
 * address exists, the animation plays again, and on that repeat the second image appears along
 * with a 3050 ms countdown ring that also works as a skip button. Tapping an ad opens
 * LinkNewsActivity with a user key built from the "User" preferences.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.caldemex.tiennews.common.DESTools;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.control.RoundProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import m.framework.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends InstrumentedActivity {
	private NetworkDetector cd;
	/**
	 * Addresses from the ad response. The worker thread writes them, and the handler and the
	 * animation listener later read them on the main thread; each stays null when its key is
	 * absent.
	 */
	private String url1;
	private String url2;
	private String linkUrl;
	private String linkUrl2;
	/**
	 * Decoded ad images; footBitmap2 stays null when its download fails or does not decode.
	 */
	private Bitmap footBitmap;
	private Bitmap footBitmap2;
	private ImageView headView;
	private RoundProgressBar mProgressBar;
	private TimeCount time;
	private LayoutInflater inflater;
	/**
	 * Sampled once in onCreate; it decides which animation listener is installed.
	 */
	private boolean isConnect = false;
	private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_start, null);

		headView = (ImageView) view.findViewById(R.id.iv_head);
		mProgressBar = (RoundProgressBar)view.findViewById(R.id.roundProgressBar);
		// The maximum equals the countdown length, so the progress value is the remaining
		// milliseconds and the ring empties as time runs out.
		mProgressBar.setMax(3050);
		mProgressBar.setOnClickListener(mGOPass);
		// 3050 ms total with a tick every 50 ms, about 61 progress updates.
		time = new TimeCount(3050, 50);
		
		setContentView(view);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
		cd = new NetworkDetector(this);
		//如果联网，获取启动广告
		mHandler = createHandler();
		isConnect = cd.isConnectingToInternet();
		if (isConnect) {
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					if (isConnect) {
						// Network and image decoding run off the main thread; results reach the UI
						// only through mHandler or through fields read later.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								JsonHttp jsonHttp = new JsonHttp();
								String result = jsonHttp.GetStartAdv("GetStartAdv");
								// The payload is parsed only when it is non-empty and "ret" is 1;
								// any JSON or URL error quietly leaves the splash without ads.
								if (result != null && !"".equals(result)) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										int retCode = jsonObject.getInt("ret");
										if (retCode == 1) {
											JSONObject dataObject = jsonObject.getJSONObject("data");
											if (dataObject.has("url")) {
												url1  = dataObject.getString("url");
											}
											if (dataObject.has("linkUrl")) {
												linkUrl  = dataObject.getString("linkUrl");
											}
											if (dataObject.has("url2")) {
												url2  = dataObject.getString("url2");
											}
											if (dataObject.has("linkUrl2")) {
												linkUrl2  = dataObject.getString("linkUrl2");
											}
											
											//获取图片
											try {
												// Message 1 is sent only after a successful decode,
												// so headView never gets a null first image.
												if (!Utils.isNullOrEmpty(url1)) {
													URL url = new URL(url1);
													try {
														HttpURLConnection conn = (HttpURLConnection) url.openConnection();
														conn.setConnectTimeout(5000);
														conn.setRequestMethod("GET");
														int code = conn.getResponseCode();
														if (code == HttpURLConnection.HTTP_OK) {
															InputStream inputStream = conn.getInputStream();
															footBitmap = BitmapFactory.decodeStream(inputStream);
															if (footBitmap != null) {
																Message msg = new Message();
																msg.what = 1;
																mHandler.sendMessage(msg);
															}
														}
													} catch (IOException e) {
													}
												}
												if (!Utils.isNullOrEmpty(url2)) {
													URL url = new URL(url2);
													// One repeat makes the animation run a second pass,
													// so onAnimationRepeat fires once and the second ad
													// gets screen time; without url2 the splash ends
													// after one pass.
													animation.setRepeatCount(1);

													try {
														HttpURLConnection conn = (HttpURLConnection) url.openConnection();
														conn.setConnectTimeout(5000);
														conn.setRequestMethod("GET");
														int code = conn.getResponseCode();
														if (code == HttpURLConnection.HTTP_OK) {
															InputStream inputStream = conn.getInputStream();
															// No message is sent here; the second image is shown
															// only when the animation repeats.
															footBitmap2 = BitmapFactory.decodeStream(inputStream);
														}
													} catch (IOException e) {
													}
												}
											} catch (MalformedURLException e) {
											}
											
										}
									} catch (JSONException e) {
									}
								}
							}
						}).start();
					}

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
					// Starts the countdown, reveals the skip ring and asks the handler to swap in
					// the second image, all on the main thread.
					if (!Utils.isNullOrEmpty(url2)) {
						time.start();
						mProgressBar.setVisibility(View.VISIBLE);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Runs after the last pass, whether or not any ad was shown.
					goHome();
				}
			});
		}
		else {
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Offline, no ad is fetched and the splash only waits for the fade to finish.
					goHome();
				}
			});
		}
		
		//极光推送
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		//极光推送
		JPushInterface.onResume(this);
		super.onResume();
	}
	
	/**
	 * Forwards a deep link, if one exists, and replaces the splash with MainActivity.
	 */
	private void goHome() {
		Intent i_getvalue = getIntent();
		String action = i_getvalue.getAction();
		Intent intent = new Intent();
		// For a VIEW intent such as one with "?activityname=x&newsid=5", the two query values are
		// copied into the extras "activityname" and "newsId".
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = i_getvalue.getData();
			if (uri != null) {
				String activityname = uri.getQueryParameter("activityname");
				intent.putExtra("activityname", activityname);
				String newsid = uri.getQueryParameter("newsid");
				intent.putExtra("newsId", newsid);
			}
		}
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps Back from returning to the splash.
		super.finish();
	}
	
	/**
	 * 跳过广告按钮
	 */
	private OnClickListener mGOPass = new OnClickListener() {

		@Override
		public void onClick(View v) {
			goHome();
		}
	};
	
	/**
	 * 启动Activity（无返回）
	 * @param pClass
	 */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}
	
	/**
	 * 启动Activity
	 * @param pClass
	 * @param pBundle
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		// A null bundle starts the activity with no extras.
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler createHandler() {
		// The handler is bound to the looper of the thread running createHandler, which is the
		// main thread from onCreate. Message 1 shows the first ad and message 2 the second; each
		// makes the image open its own link.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					headView.setImageBitmap(footBitmap);
					headView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(StartActivity.this, LinkNewsActivity.class);
							// Every stored value read here must be a String, or the cast throws
							// ClassCastException.
							SharedPreferences preference = getSharedPreferences("User", Context.MODE_PRIVATE);
							Map<String, ?> userMap = preference.getAll();
							String userId = (String) userMap.get("userid");
							String mobile = (String) userMap.get("Phone");
							String nick = (String) userMap.get("nick");
							String appcode = (String) userMap.get("appcode");
							String gender = (String) userMap.get("gender");
							String faceurl = (String) userMap.get("faceurl");
							String name = (String) userMap.get("name");
							String version = Integer.toString(com.caldemex.tiennews.common.Utils.getVersionCode(StartActivity.this));
							String time = Long.toString(System.currentTimeMillis()/1000);
							
							//获取userkey
							String str = "";
							// The key is ten comma-separated fields in a fixed order: userid,
							// Phone, nick, the literal 2, version code, Unix seconds, appcode,
							// gender, faceurl, name. Missing values leave empty slots so positions
							// never shift; for example, userid "7", version 12, time T and nothing
							// else give "7,,,2,12,T,,,,".
							if (!Utils.isNullOrEmpty(userId)) {
								str += userId+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(mobile)) {
								str += mobile+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(nick)) {
								str += nick+",";
							}
							else {
								str += ",";
							}
							str += "2,";
							
							str += version+",";
							str += time+",";
							
							
							if (!Utils.isNullOrEmpty(appcode)) {
								str += appcode+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(gender)) {
								str += gender+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(faceurl)) {
								str += faceurl+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(name)) {
								str += name;
							}
							// If DESTools.encode fails, the error is printed and the link is still
							// built.
							String uk = "";
							try {
								uk = DESTools.encode(str);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// With no click-through address, the tap does nothing.
							if (Utils.isNullOrEmpty(linkUrl)) {
								return;
							}
							if (linkUrl.contains("?")) {
								intent.putExtra("shareurl", linkUrl+"&from=tznews");
								try {
									intent.putExtra("linkurl", linkUrl+"&uk="+URLEncoder.encode(uk, "utf-8")+"&from=tznews");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else {
								intent.putExtra("shareurl", linkUrl+"?from=tznews");
								try {
									intent.putExtra("linkurl", linkUrl+"?uk="+URLEncoder.encode(uk, "utf-8")+"&from=tznews");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							startActivity(intent);
						}
					});
					break;
				case 2:
					// Works the same as case 1 but uses the second image and linkUrl2.
					headView.setImageBitmap(footBitmap2);
					headView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(StartActivity.this, LinkNewsActivity.class);
							SharedPreferences preference = getSharedPreferences("User", Context.MODE_PRIVATE);
							Map<String, ?> userMap = preference.getAll();
							String userId = (String) userMap.get("userid");
							String mobile = (String) userMap.get("Phone");
							String nick = (String) userMap.get("nick");
							String appcode = (String) userMap.get("appcode");
							String gender = (String) userMap.get("gender");
							String faceurl = (String) userMap.get("faceurl");
							String name = (String) userMap.get("name");
							String version = Integer.toString(com.caldemex.tiennews.common.Utils.getVersionCode(StartActivity.this));
							String time = Long.toString(System.currentTimeMillis()/1000);
							
							//获取userkey
							String str = "";
							if (!Utils.isNullOrEmpty(userId)) {
								str += userId+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(mobile)) {
								str += mobile+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(nick)) {
								str += nick+",";
							}
							else {
								str += ",";
							}
							str += "2,";
							
							str += version+",";
							str += time+",";
							
							
							if (!Utils.isNullOrEmpty(appcode)) {
								str += appcode+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(gender)) {
								str += gender+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(faceurl)) {
								str += faceurl+",";
							}
							else {
								str += ",";
							}
							if (!Utils.isNullOrEmpty(name)) {
								str += name;
							}
							String uk = "";
							try {
								uk = DESTools.encode(str);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							if (Utils.isNullOrEmpty(linkUrl2)) {
								return;
							}
							if (linkUrl2 != null && linkUrl2.contains("?")) {
								intent.putExtra("shareurl", linkUrl2+"&from=tznews");
								try {
									intent.putExtra("linkurl", linkUrl2+"&uk="+URLEncoder.encode(uk, "utf-8")+"&from=tznews");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							else {
								intent.putExtra("shareurl", linkUrl2+"?from=tznews");
								try {
									intent.putExtra("linkurl", linkUrl2+"?uk="+URLEncoder.encode(uk, "utf-8")+"&from=tznews");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							startActivity(intent);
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
	
	@Override  
    protected void onPause() {  
	    JPushInterface.onPause(this);
        super.onPause();  
    } 
	
	@Override
    protected void onDestroy() {
		// Cancelling stops the ticks, and calling onFinish afterwards resets the ring to 0.
		time.cancel();
		time.onFinish();
		super.onDestroy();
    }
	
	//获取版本号
	private int getVersionCode(Context context) {
		// Returns 0 when the package lookup fails.
		int versionCode = 0;
		try {
			//获取软件版本号，对应AndroidManifest.xml下android:versionCode
			String pkName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Drives the skip ring by mirroring the remaining time into mProgressBar.
	 */
	class TimeCount extends CountDownTimer {   
	    public TimeCount(long millisInFuture, long countDownInterval) {   
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
	    }   
	    @Override   
	    public void onFinish() {//计时完毕时触发   
	        mProgressBar.setProgress(0);
	    }   
	    @Override   
	    public void onTick(long millisUntilFinished){//计时过程显示  
	    	// For example, 1000 ms into the countdown about 2050 ms remain, so the ring shows 2050
	    	// of 3050.
	    	mProgressBar.setProgress((int) millisUntilFinished);;
	    }
	}   
}
