/*
 * Lets the user view and submit an invite code for the account whose id is stored under "userid"
 * in the private "User" preferences. If the device is offline, a toast is shown and the screen
 * closes before any view or handler exists. Otherwise onCreate creates the handler, builds the
 * views and starts a background fetch of the current code. Both background requests report only by
 * posting a message code (1 to 5) to the handler, which updates the views or finishes the
 * activity. The shared appcode field carries the fetched or typed code between the worker threads
 * and the handler.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInviteActivity extends Activity {

	private View view;
	private RelativeLayout btn_back;
	private EditText et_invite;
	private Button btn_submit;
	
	private LayoutInflater inflater;
	private int userid;
	/**
	 * Written by the fetch worker before it posts message 1, and by updateUserAppCode from the
	 * text field; case 1 of the handler reads it.
	 */
	private String  appcode;
	
	private NetworkDetector cd ;
	private Boolean isConnection = false;
	
	private SharedPreferences preference;
	
	private Handler handler;
	
	@SuppressLint("InflateParams") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		inflater = getLayoutInflater();
		
		cd = new NetworkDetector(this); 
        isConnection = cd.isConnectingToInternet();
		inflater = getLayoutInflater();
        
        if(!isConnection){
        	
        	Toast.makeText(MyInviteActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			this.finish();
        }else{
        	//创建一个handler
            handler = this.createHandler();
            
        	preference = getSharedPreferences("User",Activity.MODE_PRIVATE ); 
    		//从preference中拿到保存的用户数据
    		Map<String,?> map = preference.getAll();
    		
    		// The stored value must be a decimal string, because Integer.parseInt throws on null
    		// or non-numeric text.
    		userid = Integer.parseInt((String) map.get("userid"));
    		
        	view = inflater.inflate(R.layout.layout_myinvite, null);
    		btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);
    		btn_back.setOnClickListener(mGoBack);
    		et_invite = (EditText) view.findViewById(R.id.et_invite);
    		btn_submit = (Button) view.findViewById(R.id.btn_submit);
    		
    		btn_submit.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				updateUserAppCode();
    			}
    		});
    		
    		setContentView(view);
    		
    		// The request starts only after et_invite and btn_submit are assigned, since case 1 of
    		// the handler writes to them.
    		getUserAppCode();
        }
	}
	
	View.OnClickListener mGoBack = new View.OnClickListener() { 		
		@Override 		
		public void onClick(View v) { 			
			finish();
		} 	
	};
	
	//请求获取当前用户的邀请码
	private void getUserAppCode(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JsonHttp jsonHttp = new JsonHttp();
				String result = jsonHttp.GetUserAppCode("GetUserAppCode",userid);
				
				// A null or empty response posts no message, so the screen stays unchanged; a JSON
				// error is only logged.
				if(result!=null && !"".equals(result)){
					try {
						JSONObject jsonObject = new JSONObject(result);
						int ret = jsonObject.getInt("ret");
						// The code is stored in the field before message 1 is sent, so the handler
						// reads the new value; any other ret sends 2, which closes the screen.
						if(1 == ret){
							JSONObject dataObject = jsonObject.getJSONObject("data");
							appcode = dataObject.getString("appcode");
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		}).start();
	}
	
	
	//提交修改后的邀请码
	private void updateUserAppCode(){
		appcode = et_invite.getText().toString();
		
		if(appcode!=null && !"".equals(appcode)){
			// The button stays disabled until the handler re-enables it in cases 4 and 5 or closes
			// the activity in case 3, so a second tap cannot start a parallel request.
			btn_submit.setEnabled(false);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JsonHttp jsonHttp = new JsonHttp();
					String result = jsonHttp.UpdateUserAppCode("UpdateUserAppCode",userid,appcode);
					if(result!=null && !"".equals(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ret = jsonObject.getInt("ret");
							// Server ret 1 maps to message 3, and ret 3 maps to message 4. Any
							// other ret, a JSON error or an empty response maps to 5, so every
							// completed request ends in a message.
							if(1 == ret){
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							}else if(3 == ret){
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(5);
						}
					}else{
						handler.sendEmptyMessage(5);
					}
				}
			}).start();
			
		}else{
			Toast.makeText(MyInviteActivity.this, "请输入邀请码", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak") 
	private Handler createHandler(){
		// A Handler built without a Looper binds to the calling thread's looper, which is the main
		// thread because onCreate calls this.
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch(msg.what){
					case 1: //获取当前邀请码成功
						
						// Only an empty or missing code shows the submit button and enables
						// editing; a code that already exists is just shown in the field.
						if(appcode!=null && !"".equals(appcode)){
							et_invite.setText(appcode);
						}else{
							btn_submit.setVisibility(View.VISIBLE);
							et_invite.setEnabled(true);
						}
						
						break;
					case 2: //获取当前邀请码失败
						
						Toast.makeText(MyInviteActivity.this, "获取当前邀请码失败", Toast.LENGTH_SHORT).show();
						MyInviteActivity.this.finish();
						break;
					case 3: //提交修改后的邀请码成功
						
						Toast.makeText(MyInviteActivity.this, "提交邀请码成功", Toast.LENGTH_SHORT).show();
						MyInviteActivity.this.finish();
						break;
					case 4: //邀请码填写错误
						Toast.makeText(MyInviteActivity.this, "邀请码错误，请输入正确的邀请码", Toast.LENGTH_SHORT).show();
						btn_submit.setEnabled(true);
						break;
					case 5: //更新失败
						Toast.makeText(MyInviteActivity.this, "提交邀请码错误", Toast.LENGTH_SHORT).show();
						btn_submit.setEnabled(true);
						break;
				}
				
			}
		};
		
		return handler;
	}
}
