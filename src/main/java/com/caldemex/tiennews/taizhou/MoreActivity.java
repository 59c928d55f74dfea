/*
 * Shows a grid of fourteen icons, and a click at grid position i is handled using moreInfos[i].
 * Entries of type 0 open MoreDetailActivity with a drawable id. Entries of type 1 open
 * LinkNewsActivity. The URL passed to LinkNewsActivity gets a "uk" parameter: a comma-separated
 * record of stored user fields, the version code and the current time, encoded by DESTools and
 * then URL-encoded. A separate "shareurl" extra carries the URL with only a "from" parameter. The
 * user button opens UserHomeActivity.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.caldemex.tiennews.adapter.MoreGridViewAdapter;
import com.caldemex.tiennews.common.DESTools;
import com.caldemex.tiennews.model.MoreModel;

import java.net.URLEncoder;
import java.util.Map;

import m.framework.utils.Utils;

public class MoreActivity extends Activity {
    private RelativeLayout btn_user;
    
    private View view;
    
    private GridView myGridView;
    
    private MoreGridViewAdapter adapter;
    
    private LayoutInflater inflater;
    
    /**
     * The click handler indexes moreInfos with the grid position, so the two arrays keep the same
     * order and length (14 each).
     */
    private int[] iconids = new int[]{R.drawable.more_001,R.drawable.more_002,R.drawable.more_003,R.drawable.more_004,
    		R.drawable.more_005,R.drawable.more_006,R.drawable.more_007,R.drawable.more_008,R.drawable.more_009,R.drawable.more_010,
    		R.drawable.more_011,R.drawable.more_012,R.drawable.more_013,R.drawable.more_014};
    
    /**
     * Entries with type 0 carry a drawable id and an empty URL. Entries with type 1 carry a URL
     * and drawable id 0.
     */
    private MoreModel[] moreInfos = new MoreModel[]{new MoreModel(0,"",R.drawable.qrcode_001),new MoreModel(0,"",R.drawable.qrcode_002),
    		new MoreModel(0,"",R.drawable.qrcode_003),new MoreModel(0,"",R.drawable.qrcode_004),new MoreModel(1,"http://weibo.com/newsaccount?refer_flag=1001030101_&is_all=1",0),
    		new MoreModel(1,"http://www.news-portal.example/zhuanti/node_21260.htm",0),new MoreModel(1,"http://www.news-portal.example/",0),
    		new MoreModel(1,"http://bbs.news-portal.example/forum.php",0),new MoreModel(1,"http://tzbank.news-portal.example/",0),
    		new MoreModel(1,"http://game.news-portal.example/",0),new MoreModel(0,"",R.drawable.qrcode_011),
    		new MoreModel(1,"http://njl.news-portal.example/",0),new MoreModel(0,"",R.drawable.qrcode_013),
    		new MoreModel(0,"",R.drawable.qrcode_014)};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.layout_more, null);
        
        btn_user = (RelativeLayout) view.findViewById(R.id.btn_user);
        
        myGridView = (GridView) view.findViewById(R.id.gridview);
        
        adapter = new MoreGridViewAdapter(MoreActivity.this,iconids);
        myGridView.setAdapter(adapter);
        
        adapter.setOnItemClickListener(new MoreGridViewAdapter.onItemClickListener(){

			@Override
			public void onItemClick(View v, int position) {
				Intent intent = new Intent();
				if(moreInfos[position].getType()==0){
					intent.setClass(MoreActivity.this, MoreDetailActivity.class);
					intent.putExtra("qrcodeid", moreInfos[position].getQrsrc());
				}else{
					intent.setClass(MoreActivity.this, LinkNewsActivity.class);
					// Each value is cast to String, so these preference keys must hold strings.
					// Missing keys give null, which the checks below treat as empty.
					SharedPreferences preference = getSharedPreferences("User", Activity.MODE_PRIVATE);
		        	Map<String, ?> userMap = preference.getAll();
		        	String userId = (String) userMap.get("userid");
		        	String mobile = (String) userMap.get("Phone");
		        	String nick = (String) userMap.get("nick");
		        	String appcode = (String) userMap.get("appcode");
		        	String gender = (String) userMap.get("gender");
		        	String faceurl = (String) userMap.get("faceurl");
		        	String name = (String) userMap.get("name");
		        	String version = Integer.toString(getVersionCode(MoreActivity.this));
		        	// Whole seconds since the epoch.
		        	String time = Long.toString(System.currentTimeMillis()/1000);
		        	// Example: userid "15", no Phone, nick "n", version 30, time t, and no other
		        	// fields gives "15,,n,2,30,t,,,,". Empty fields keep their comma so every
		        	// position stays fixed, and name, the last field, gets no trailing comma.
		        	String str = "";
		        	if(!Utils.isNullOrEmpty(userId)){
		        		str = str+ userId +",";
		        	}else{
		        		str = str+ ",";
		        	}
		        	
		        	if(!Utils.isNullOrEmpty(mobile)){
		        		str = str+ mobile +",";
		        	}else{
		        		str = str+ ",";
		        	}
		        	
		        	if(!Utils.isNullOrEmpty(nick)){
		        		str = str+ nick +",";
		        	}else{
		        		str = str+ ",";
		        	}
		        	
		        	//此处为安卓客户端标识  2
		        	str = str+ 2 +",";
		        	str = str+version+","+time+",";
		        	if(!Utils.isNullOrEmpty(appcode)){
		        		str = str+ appcode +",";
		        	}else{
		        		str = str+ ",";
		        	}
		        	
		        	if(!Utils.isNullOrEmpty(gender)){
		        		str = str+ gender +",";
		        	}else{
		        		str = str+ ",";
		        	}
		        	
		        	if(!Utils.isNullOrEmpty(faceurl)){
		        		str = str+ faceurl +",";
		        	}else{
		        		str = str+ ",";
		        	}
		        	
		        	if(!Utils.isNullOrEmpty(name)){
		        		str = str+ name;
		        	}
		        	
		        	
		        	// If encoding throws, uk stays "" and the URL still gets an empty uk
		        	// parameter.
		        	String uk = "";
		        	try {
						uk = DESTools.encode(str);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				
					// A URL that already has a query gets "&" before the new parameters, otherwise
					// "?". For example ".../forum.php" becomes ".../forum.php?uk=...", while the
					// first link, which has "?", gets "&uk=...".
					if(moreInfos[position].getLinkurl().contains("?")){
						intent.putExtra("shareurl", moreInfos[position].getLinkurl()+ "&from=tznews");
						try {
							intent.putExtra("linkurl", moreInfos[position].getLinkurl()+ "&uk="+URLEncoder.encode(uk,"utf-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						intent.putExtra("shareurl", moreInfos[position].getLinkurl()+  "?from=tznews");
						try {
							intent.putExtra("linkurl", moreInfos[position].getLinkurl()+ "?uk="+URLEncoder.encode(uk,"utf-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The title is the bare configured URL, without the added parameters.
					intent.putExtra("title", moreInfos[position].getLinkurl());
				}
				MoreActivity.this.startActivity(intent);
			}
        	
        });
        
        btn_user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, UserHomeActivity.class);
				startActivity(intent);
			}
		});
        
        // The content view is set only after the grid adapter and both listeners are wired on the
        // inflated view.
        setContentView(view);
    }
    
    /**
     * Returns 0 if the package lookup fails. The result becomes the version field of the uk
     * record.
     */
    private int getVersionCode(Context ct) {
        int versionCode = 0;
        try {
                String pkName = ct.getPackageName();
                versionCode = ct.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        return versionCode;
}
}
