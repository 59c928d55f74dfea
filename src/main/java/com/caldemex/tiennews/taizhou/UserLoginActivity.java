/*
 * Handles phone-and-password login and saves the server's user data into the "User" preferences
 * that UserHomeActivity reads. onCreate always shows the login layout, but wires the controls and
 * creates the handler only when online; offline it just shows a toast. mGoLogin validates input on
 * the main thread and sends JsonHttp.UserLogin with the local IP on a worker thread. On success it
 * saves the returned fields and posts a code to the handler, which sets RESULT_OK and finishes or
 * shows the login-error toast. onKeyDown decides what the back key does, using the back flag the
 * handler sets.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity {
	private boolean back = false;
	Button btn_login;
	public EditText et_mobile;
	public EditText et_pwd;
	public String mobile;
	public String pwd;
	private View verr;

	private NetworkDetector cd;
	private Boolean isConnection = false;

	private View view;
	private LayoutInflater inflater;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = this.getLayoutInflater();
		view = inflater.inflate(R.layout.layout_userlogin, null);
		verr = inflater.inflate(R.layout.layout_error, null);

		this.setContentView(view);

		cd = new NetworkDetector(this);

		isConnection = cd.isConnectingToInternet();

		// When offline, handler stays null and no listener is attached, so no click can start the
		// login thread; only the hardware back key, handled by onKeyDown, still acts.
		if (isConnection) {
			
			handler = createHandler();
			
			et_mobile = (EditText) this.findViewById(R.id.et_mobile);
			et_pwd = (EditText) this.findViewById(R.id.et_pwd);

			RelativeLayout btn_back = (RelativeLayout) this
					.findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);

			btn_login = (Button) this.findViewById(R.id.btn_login);
			btn_login.setOnClickListener(mGoLogin);

			TextView btn_getpwd = (TextView) this
					.findViewById(R.id.tv_getpassword);
			btn_getpwd.setOnClickListener(mGetPwd);
			this.findViewById(R.id.tv_reg).setOnClickListener(mGoUserReg);

		} else {
			Toast.makeText(this, this.getString(R.string.sms_mobilnotexists), Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener mGoLogin = new View.OnClickListener() {
		public void onClick(View v) {			
			// Connectivity is checked again on each click because the result from onCreate may be
			// stale.
			isConnection = cd.isConnectingToInternet();
			
			if (isConnection) {
				
				String hint = "";
				boolean err = false;
				mobile = et_mobile.getText().toString();
				pwd = et_pwd.getText().toString();

				// Checks run in order, focus goes to the first bad field, and hint gathers every
				// message. Empty phone and empty password give both lines with focus on the phone
				// field; a valid phone with an empty password focuses the password field.
				if (mobile.length() > 0) {
					if (!Utils.isMobile(mobile)) {
						if (!err)
							et_mobile.requestFocus();
						hint = "手机号码不正确！\n";
						err = true;
					}
				} else {
					if (!err)
						et_mobile.requestFocus();
					hint = "请填写手机号码！\n";
					err = true;
				}
				if (pwd.length() == 0) {
					if (!err)
						et_pwd.requestFocus();
					hint += "请输入密码！\n";
					err = true;
				}

				// The fields mobile and pwd were filled above so the worker thread can read them
				// when building the request.
				if (!err) {
					new Thread(new Runnable(){

						@Override
						public void run() {
							JsonHttp jsonHttp = new JsonHttp();

							String result = jsonHttp.UserLogin("UserLogin",
									mobile, pwd, Utils.getLocalHostIp());

							// A null or empty reply is skipped, so no message is posted and the
							// form stays open without feedback.
							if (result != null && !"".equals(result)) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									int retCode = jsonObject.getInt("ret");
									if (retCode == 1) {
										
										SharedPreferences preference = getSharedPreferences("User", Context.MODE_PRIVATE);
										// data is re-parsed from its string form, and each key is
										// copied only if present. Phone is the exception: it is
										// always written, from the typed number. userid is kept as
										// a String, which matches the Integer.parseInt of a String
										// in UserHomeActivity.
										JSONObject dataObject = new JSONObject(jsonObject.get("data").toString());
										Map<String,String> hashMap=new HashMap<String, String>();
										if (dataObject.has("userid"))
											hashMap.put("userid", (String)dataObject.get("userid"));
										hashMap.put("Phone", mobile);
										if (dataObject.has("nick"))
											hashMap.put("nick", (String)dataObject.get("nick"));
										if (dataObject.has("name"))
											hashMap.put("name", (String)dataObject.get("name"));
										if (dataObject.has("faceurl"))
											hashMap.put("faceurl", (String)dataObject.get("faceurl"));
										if (dataObject.has("gender"))
											hashMap.put("gender", (String)dataObject.get("gender"));
										if (dataObject.has("appcode"))
											hashMap.put("appcode", (String)dataObject.get("appcode"));
										
										Utils.updatePreferences(preference, hashMap);
						
										Message message = new Message();
										message.what = 1;
										getHandler().sendMessage(message);
									} else if (retCode == 2 || retCode == 3) {
										Message message = new Message();
										message.what = 2;
										getHandler().sendMessage(message);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}}).start();
				} else {
						Utils.showAlertDialog(UserLoginActivity.this, "提示信息", hint, false);
				}
				
			} else {
				Utils.showAlertDialog(UserLoginActivity.this, "提示信息", UserLoginActivity.this.getString(R.string.not_connect), false);
			}
		}
	};

	private View.OnClickListener mGoUserReg = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserLoginActivity.this, UserRegActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			UserLoginActivity.this.finish();
		}
	};

	private View.OnClickListener mGetPwd = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserLoginActivity.this, UserGetPwdActivity.class);
			startActivity(intent);
		}
	};

	private Handler handler;
	private Handler getHandler(){
		return handler;
	}
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {

		Handler handler = new Handler() {

			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// This runs on the main thread because the handler was created there in onCreate.
				switch (msg.what) {
				case 1:
					// The result is set before finish so that an activity which started this one
					// for a result receives RESULT_OK.
					UserLoginActivity.this.setResult(RESULT_OK);
					
					UserLoginActivity.this.finish();
					
					// back is set once any login reply is handled; the back key then returns from
					// the error view to the form.
					back = true;
					break;

				case 2:
					Toast.makeText(UserLoginActivity.this,
							UserLoginActivity.this.getString(R.string.lgoin_error), Toast.LENGTH_SHORT).show();
					
					back = true;

					break;

				default:
					break;
				}
			}

		};

		return handler;
	}

	
	/**
	 * Back finishes the screen. Only after a login reply, while the error view stands in for the
	 * form, does it set the form again instead. super is never called, and every key returns
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (back && verr.getParent() != null) {
				setContentView(view);
			} else {
				finish();
			}
		}
		return false;

	}
}
