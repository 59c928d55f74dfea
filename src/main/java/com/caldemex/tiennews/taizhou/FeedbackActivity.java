/*
 * Collects free-text feedback, shows a live character count and posts the text to a server on a
 * background thread. The text watcher and the worker thread both report back through one lazily
 * created Handler. Message 1 carries the new length in arg1 for the counter, and message 2 signals
 * a successful submission and closes the screen. Without a network connection on creation, the
 * screen only shows a toast and finishes.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity{
	
	private EditText et_feedback;
	private RelativeLayout btn_back;
	private TextView tv_feedsize;
	private TextView add_feedback;
	
	private LayoutInflater inflater;
	private View rootView;
	
	private NetworkDetector cd;
	private Boolean isConnection = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflater = getLayoutInflater();
		
		super.onCreate(savedInstanceState);
		 
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		if(isConnection){
			
			rootView = inflater.inflate(R.layout.layout_feedback, null);
			
			et_feedback = (EditText) rootView.findViewById(R.id.et_feedback);
			et_feedback.addTextChangedListener(mTextWatcher);
			
			btn_back = (RelativeLayout) rootView.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoback);
			
			tv_feedsize = (TextView) rootView.findViewById(R.id.tv_feedsize);
			
			add_feedback = (TextView) rootView.findViewById(R.id.add_feedback);
			add_feedback.setOnClickListener(mAddFeedback);
			
			setContentView(rootView);
		
		}else{
			Toast.makeText(this, this.getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Every edit, deletions included, sends the full current length rather than a change, so the
	 * counter matches the box; typing "abc" sends 1, then 2, then 3.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {
        	temp = s; 
        }  
   
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {
        }  

        @Override  
        public void afterTextChanged(Editable s) {
        	Message msg = new Message();
			msg.what = 1;
			msg.arg1 = et_feedback.getText().length();
			getHandler().sendMessage(msg);
        }  
               
    };
    
	View.OnClickListener mAddFeedback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String content = et_feedback.getText().toString();
			// A blank or whitespace-only entry is rejected with a toast, and nothing is sent.
			if(content == null || content.trim().length() == 0){
				Toast toast = Toast.makeText(FeedbackActivity.this, "请输入反馈内容！", Toast.LENGTH_SHORT);
			    toast.show();
			    return;
			}
			
			// The local IP is read on the main thread before the worker starts, and it is sent
			// along with the text.
			final String ip = Utils.getLocalHostIp();
			new Thread(){
		        @Override
		        public void run() {  
		        	JsonHttp jsonHttp = new JsonHttp();
		        	String result = jsonHttp.PostFeedBack("PostFeedBack", content, ip);
		        	
		        	// Only a non-empty reply whose JSON "ret" equals 1 counts as success. Any
		        	// other value, an empty reply or malformed JSON leaves the screen open with no
		        	// message to the user; a parse failure is only printed.
		        	if(result != null && !"".equals(result)){
		        		try {
							JSONObject json_res = new JSONObject(result);
							int ret = json_res.getInt("ret");
							if(1 == ret){
								Message msg = new Message();
								msg.what = 2;
								getHandler().sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		        	}	
		        }
			}.start();
		}
	};
	
	
	View.OnClickListener mGoback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler(){
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 1:
						tv_feedsize.setText(Integer.toString(msg.arg1));
						break;
					case 2:
						Toast toast = Toast.makeText(FeedbackActivity.this, "您的意见反馈提交成功，感谢您对我们工作的支持！", Toast.LENGTH_SHORT);
						toast.show();
						finish();
						break;
				}
			}
		};
		return handler;
	}
	
	private Handler handler = null;
	/**
	 * The handler is built on first use and attaches to the looper of whichever thread makes that
	 * first call. That call therefore needs to come from the main thread, as typing does, so the
	 * counter and toast updates run there.
	 */
	public Handler getHandler(){
		if(handler == null){
			handler = createHandler();
		}
		return handler;
	}
}
