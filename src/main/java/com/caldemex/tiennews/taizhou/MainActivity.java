/*
 * Hosts five tabs, each backed by its own activity, and routes any deep link on creation. A deep
 * link is either a push payload (the "ispush" and "extrastring" extras) or an "activityname" extra
 * that names an activity in this package. It then checks for an app update. It also starts two
 * background threads that report to the server through JsonHttp: one reports the install (only
 * until the "fLaunch" preference is stored), the other reports activity. All back key presses go
 * through dispatchKeyEvent to a double-press exit. The first press shows a toast and sets isExit
 * for 2000 ms. A second press within that time finishes the activity and ends the process.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.upgrade.UpgradeManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity {

    private RelativeLayout btn_search;

    private RelativeLayout btn_user;

    private TabHost tabHost;

    /**
     * Set on the UI thread by dblClick and cleared from a Timer thread 2000 ms later.
     */
    private boolean isExit = false;

    private View view;

    private LayoutInflater inflater;

    private boolean ispush = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.activity_main, null);
        setContentView(view);
        
        //检测是否是从自定义消息跳转    true 跳转    false 正常请给
        ispush = getIntent().getBooleanExtra("ispush", false);
        // Keys missing from the payload keep their defaults (0 or ""). Example:
        // {"typeId":0,"newsid":123,"sortid":5} opens NewsByLinkActivity with newsId "123" as a
        // String and sortId 5 as an int. {"typeId":1,"linkurl":"..."} opens LinkNewsActivity. Any
        // other combination, such as typeId 0 with newsid 0, opens nothing.
        if(ispush){
        	String extrastring = getIntent().getStringExtra("extrastring");
        	// A malformed payload, or a key holding a non-int value, throws JSONException. The
        	// exception is swallowed, nothing is opened, and the tabs are still built.
        	try {
				JSONObject extraObject = new JSONObject(extrastring);
				int sortid = 0;
				int typeid = 0;
				int newsid = 0;
				String linkurl = "";
				if(extraObject.has("sortid")){
					sortid = extraObject.getInt("sortid");
				}
				if(extraObject.has("typeId")){
					typeid = extraObject.getInt("typeId");
				}
				if(extraObject.has("newsid")){
					newsid = extraObject.getInt("newsid");
				}
				if(extraObject.has("linkurl")){
					linkurl = extraObject.getString("linkurl");
				}
				
				if(typeid==0&&newsid>0){
					Intent intent = new Intent();
					intent.putExtra("newsId", Integer.toString(newsid));
					intent.putExtra("sortId", sortid);
					intent.setClass(MainActivity.this, NewsByLinkActivity.class);
					startActivity(intent);
				}else if(typeid==1&&linkurl!=null&&!"".equals(linkurl)){
					Intent intent = new Intent();
					intent.putExtra("linkurl", linkurl);
					intent.putExtra("isNews", true);
					intent.setClass(MainActivity.this, LinkNewsActivity.class);
					startActivity(intent);
				}
				
				
			} catch (JSONException e) {
			}
        }
        //外部链接(StartActivity 传入的 activityname、newsId)打开对应页面
        String activityname = getIntent().getStringExtra("activityname");
        if(activityname != null){
        	// The class name is the package name plus the given simple name. For example
        	// "NewsByLinkActivity" becomes "<package>.NewsByLinkActivity", and newsId is passed
        	// through unchanged.
        	Intent intent = new Intent().setClassName(this, getPackageName() + "." + activityname).putExtra("newsId", getIntent().getStringExtra("newsId"));
        	// The resolve check skips names that match no declared activity instead of letting
        	// startActivity throw ActivityNotFoundException.
        	if(getPackageManager().resolveActivity(intent, 0) != null){
        		startActivity(intent);
        	}
        }
        // Any deep-link activity has already been started above, so it opens over this one while
        // the tabs are built underneath.
        init();
        
        initTab();
        
        initInstall();
        
        updateAppActive();
    }

    
    private void init(){
    	
    	   //检查更新
       checkUpdate();
    }
    
    private void initTab(){
    	
        tabHost = getTabHost();
        
        // Each tab icon is a square one-thirteenth of the window width, using integer division
        // (1080 px gives 83 px). setCompoundDrawables draws nothing without bounds, hence each
        // setBounds call.
        int screenWidth = Utils.getWindowsWidth(MainActivity.this);

        
        View view_news = inflater.inflate(R.layout.tab_item_main_news,null);
        TextView tv_news = (TextView) view_news.findViewById(R.id.tv_news);
        Drawable newsdrawable = this.getResources().getDrawable(R.drawable.main_news_drawable);
        newsdrawable.setBounds(0,0,screenWidth/13,screenWidth/13);
        tv_news.setCompoundDrawables(null,newsdrawable,null,null);
        
        View view_szb = inflater.inflate(R.layout.tab_item_main_szb,null);
        TextView tv_szb = (TextView) view_szb.findViewById(R.id.tv_szb);
        Drawable szbdrawable = this.getResources().getDrawable(R.drawable.main_szb_drawable);
        szbdrawable.setBounds(0,0,screenWidth/13,screenWidth/13);
        tv_szb.setCompoundDrawables(null,szbdrawable,null,null);
        
        
        View view_service = inflater.inflate(R.layout.tab_item_main_service,null);
        TextView tv_service = (TextView) view_service.findViewById(R.id.tv_service);
        Drawable servicedrawable = this.getResources().getDrawable(R.drawable.main_service_drawable);
        servicedrawable.setBounds(0,0,screenWidth/13,screenWidth/13);
        tv_service.setCompoundDrawables(null,servicedrawable,null,null);
        
        
        View view_baoliao = inflater.inflate(R.layout.tab_item_main_baoliao,null);
        TextView tv_baoliao = (TextView) view_baoliao.findViewById(R.id.tv_baoliao);
        Drawable baoliaodrawable = this.getResources().getDrawable(R.drawable.main_baoliao_drawable);
        baoliaodrawable.setBounds(0,0,screenWidth/13,screenWidth/13);
        tv_baoliao.setCompoundDrawables(null,baoliaodrawable,null,null);
        
 
        View view_more = inflater.inflate(R.layout.tab_item_main_more,null);
        TextView tv_more = (TextView) view_more.findViewById(R.id.tv_more);
        Drawable moredrawable = this.getResources().getDrawable(R.drawable.mian_more_drawable);
        moredrawable.setBounds(0,0,screenWidth/13,screenWidth/13);
        tv_more.setCompoundDrawables(null,moredrawable,null,null);
        
       
        
        // The first tab added ("news") becomes the current tab. The tag strings identify the tabs
        // within the TabHost.
        tabHost.addTab(tabHost.newTabSpec("news").setIndicator(view_news).setContent(new Intent(this, NewsMainActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("szb").setIndicator(view_szb).setContent(new Intent(this, SzbActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("service").setIndicator(view_service).setContent(new Intent(this, ServiceActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("baoliao").setIndicator(view_baoliao).setContent(new Intent(this, BaoliaoActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("more").setIndicator(view_more).setContent(new Intent(this, MoreActivity.class)));
        
    }
    

    
    private void checkUpdate(){
        // 检测APP版本升级更新
        UpgradeManager upgradeManager = new UpgradeManager(this);
        upgradeManager.checkUpdate(this,true);
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// Every back event returns true, whether down, up or repeat, so no other back handling
    	// runs from here. Only the first down press with repeat count 0 counts toward exit, so
    	// holding the key never quits.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	    		dblClick();
    		}
    		// 返回键全部由此处理
    		return true;
    	}
    	return super.dispatchKeyEvent(event);

    }
    
    private void initInstall(){
    	new Thread (new Runnable() {

            public void run(){  
            	// The "User" preferences are also read by MoreActivity for the user fields it
            	// sends with links.
            	SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
            	final String fLaunch = preference.getString("fLaunch", "");
            	// An empty fLaunch means the install has not been recorded. "Android" is stored
            	// only when the server returns ret 1. A failed request, an empty response or
            	// another ret leaves it empty, so the report is retried on the next creation.
            	if ((fLaunch.length() == 0) && (fLaunch == "")) {
    				JsonHttp api = new JsonHttp();
    				String resString = api.UpdateInstaller("UpdateInstaller",
    						"Android");
    				if(resString != null && !"".equals(resString)){
    					Log.i("UpdateInstaller", resString);
    					JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(resString);
							int ret = jsonObject.getInt("ret");
							if(ret == 1){
								SharedPreferences.Editor editor = preference.edit();
								editor.putString("fLaunch",
										"Android");
								// commit writes synchronously, which is acceptable here because
								// this runs on a worker thread.
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
    				}
    			}
            }}).start();
    	
    }
    
    private void updateAppActive(){
    	// Runs on every creation of this activity. Unlike initInstall, no preference guards it.
    	new Thread (new Runnable() {

            public void run(){  
				JsonHttp api = new JsonHttp();
				String resString = api.updateAppActive("UpdateAppActive","Android");
				if(resString != null && !"".equals(resString)){
					try {
						JSONObject jsonObject = new JSONObject(resString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }}).start();
    }
    
    private void dblClick() {
        if (!isExit)
        {
            isExit = true;
            Toast	toast=Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
            // Each first press creates a new Timer whose thread clears isExit after 2000 ms,
            // ending the exit window.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExit = false;
                }
            }, 2000);
        }
        else
        {
            finish();
            // After finish, System.exit(0) ends the whole process, taking the tab activities and
            // any running report threads with it.
            System.exit(0);
        }
    }
}
