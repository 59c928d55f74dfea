/*
 * Lets a user ask the server for a forgotten password by phone number. onCreate checks
 * connectivity first, then either shows a toast and finishes, or shows the form and wires the back
 * and submit listeners. Submit checks the connection again and validates the number with
 * checkPhone. It then calls JsonHttp on a worker thread and turns the reply's "ret" code into a
 * Message for the handler built in onCreate. That handler runs on the main thread and either
 * finishes the screen or shows a toast. mGetCode follows the same validate, request and post path
 * for an SMS request.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.caldemex.tiennews.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetPwdActivity extends Activity {

	private RelativeLayout btn_back;
	private Button tv_submit;
	private EditText et_mobile;

	private View verr;

	private NetworkDetector cd;
	private Boolean isConnection = false;

	private View view;
	private LayoutInflater inflater;

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cd = new NetworkDetector(this);

		isConnection = cd.isConnectingToInternet();

		inflater = this.getLayoutInflater();

		// The handler is created here, on the main thread, before the connectivity branch, so it
		// exists before any click can post to it and its handleMessage runs where finish and Toast
		// are allowed.
		handler = createHandler();

		if (!isConnection) {
			Toast.makeText(this, this.getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			view = inflater.inflate(R.layout.layout_getpassword, null);

			this.setContentView(view);

			et_mobile = (EditText) this.findViewById(R.id.et_mobile);
			btn_back = (RelativeLayout) this.findViewById(R.id.btn_back);
			tv_submit = (Button) this.findViewById(R.id.tv_submit);

			cd = new NetworkDetector(this);

			btn_back.setOnClickListener(mGoBack);

			tv_submit.setOnClickListener(mSubmit);

		}
	}

	private View.OnClickListener mGoBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserGetPwdActivity.this.finish();

		}
	};

	private View.OnClickListener mSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Connectivity is tested again on each click because the result from onCreate may be
			// stale.
			isConnection = cd.isConnectingToInternet();
			if (isConnection) {

				final String mobile = et_mobile.getText().toString();
				// 检测输入手机
				String errorinfo = checkPhone(mobile);
				// checkPhone returns an empty string for a valid number, so any non-empty text is
				// an error message shown in place of sending the request.
				if (errorinfo != null && !"".equals(errorinfo)){
					Utils.showAlertDialog(UserGetPwdActivity.this, "提示信息",
							errorinfo, false);
				}else{
					// The network call runs off the main thread; only the handler touches the UI
					// with its outcome.
					new Thread(new Runnable(){
						
						public void run() {
							JsonHttp jsonHttp = new JsonHttp();

							String result = jsonHttp.UserGetPwd("UserForget",
									mobile);
							JSONObject json;
							try {
								json = new JSONObject(result);
								// Each known ret value is forwarded as the message code: 1
								// finishes the screen, 2 and 3 show toasts, and 0 falls to the
								// handler's default branch and does nothing. Any other value posts
								// no message.
								int retCode = json.getInt("ret");
								Message message = new Message();
								if (retCode == 1) {
							    message.what=1;
							    getHandler().sendMessage(message);
								} else if (retCode == 2) {
									message.what=2;
								    getHandler().sendMessage(message);
								}else if (retCode == 3) {
									message.what=3;
								    getHandler().sendMessage(message);
								}else if (retCode == 0) {
									message.what=0;
								    getHandler().sendMessage(message);
								}
								
							} catch (JSONException e) {
								// A reply that is not valid JSON, or has no integer "ret", is only
								// logged, so the user gets no feedback and the form stays open.
								e.printStackTrace();
							}

						}
					}).start();
				}
		
			} else {
				Utils.showAlertDialog(UserGetPwdActivity.this, "提示信息",
						UserGetPwdActivity.this.getString(R.string.not_connect), false);
			}

		}
	};

	

	private Handler handler;

	private Handler getHandler(){
		return handler;
	}
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {

		Handler handler =  new Handler() {


		    public void handleMessage(Message msg) {

		        super.handleMessage(msg);
		        // Both request paths post here, so code 1 from either of them finishes the screen
		        // and code 2 always shows the sms_posterr toast.
		        switch (msg.what) {
		             case 1:
		            	
		         		UserGetPwdActivity.this.finish();
		 		
		                  break;
		                  
		             case 2:
		 	      	        Toast.makeText(UserGetPwdActivity.this, UserGetPwdActivity.this.getString(R.string.sms_posterr), Toast.LENGTH_SHORT).show();
				      break;  

				     case 3:
				 	      Toast.makeText(UserGetPwdActivity.this, UserGetPwdActivity.this.getString(R.string.sms_mobilnotexists), Toast.LENGTH_SHORT).show();
					     break;       
		             default:break;
		        }
		}

		};
		return handler;
	}

	/**
	 * Same check-then-request path as mSubmit, but it calls PostSMS and skips the connectivity
	 * check. Only ret 1 and 2 are forwarded to the shared handler.
	 */
	private View.OnClickListener mGetCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final String mobile = et_mobile.getText().toString();
			// 检测输入手机
			String errorInfo = checkPhone(mobile);
			if (errorInfo != null && !"".equals(errorInfo)) {
				Utils.showAlertDialog(UserGetPwdActivity.this, "提示信息",
						errorInfo, false);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						JsonHttp jsonHttp = new JsonHttp();

						String result = jsonHttp.PostSMS("PostSMS",mobile);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int retCode = json.getInt("ret");
							if (retCode == 1) {
								
								Message message = new Message();
								message.what=1;
							    getHandler().sendMessage(message);
								
							} else if (retCode == 2) {
								Message message = new Message();
								message.what=2;
							    getHandler().sendMessage(message);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}).start();

			}

		}
	};


	/**
	 * Returns "" when the number passes, otherwise a message string. A null or empty phone gives
	 * sms_mobileempty, and a non-empty value that Utils.isMobile rejects gives sms_mobilerror.
	 */
	private String checkPhone(String phone) {
		String errorInfo = "";

		if (phone == null || "".equals(phone)) {
			errorInfo = this.getString(R.string.sms_mobileempty);
		} else {
			if (!Utils.isMobile(phone))
				errorInfo = this.getString(R.string.sms_mobilerror);
		}
		return errorInfo;
	}

}
