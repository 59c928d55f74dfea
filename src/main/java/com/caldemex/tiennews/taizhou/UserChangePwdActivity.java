/*
 * Lets the signed-in user set a new password, entered twice. The submit listener checks the two
 * entries locally, then sends the first one with the stored user id from a worker thread. The
 * server's ret value is passed unchanged as the message code to a main-thread Handler. That
 * Handler closes the screen on 1 and shows a toast on 0 or 2.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangePwdActivity extends Activity {
	private LayoutInflater inflater;
	private NetworkDetector cd;
	private Boolean isConnection = false;
	private EditText et_newpassword1, et_newpassword2;
	private Button btn_submit;
	private View view, verr;
	private Handler handler;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built first so it exists before any worker thread can post to it.
		handler = createHandler();
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		inflater = getLayoutInflater();
		if (!isConnection) {
			Toast.makeText(this, getString(R.string.not_connect),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			view = inflater.inflate(R.layout.layout_changepwd, null);
			setContentView(view);
			et_newpassword1 = (EditText) findViewById(R.id.et_newpassword1);
			et_newpassword2 = (EditText) findViewById(R.id.et_newpasswrod2);
			btn_submit = (Button) findViewById(R.id.btn_submit);
			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			btn_submit.setOnClickListener(mSubmit);
			btn_back.setOnClickListener(mGoBack);
		}
	}

	private Handler getHandler() {
		return this.handler;
	}

	/**
	 * Creates the UI handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// These cases are the server's raw ret codes; any other code is ignored, and the
				// screen stays open with no message.
				switch (msg.what) {
				case 0:
					Toast.makeText(UserChangePwdActivity.this,
							getString(R.string.user_noaut), Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
					finish();
					break;
				case 2:
					Toast.makeText(UserChangePwdActivity.this,
							getString(R.string.user_usernotexists),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * An empty string means valid. Only the first failure is reported, in this order: first entry
	 * empty, second entry empty, mismatch. For example, "abc" and "abd" give only the mismatch
	 * message.
	 */
	private String checkChangePwd(String newpwd1, String newpwd2) {
		String errorInfo = "";
		if (newpwd1.length() == 0) {
			errorInfo += "请输入登录密码。\n";
		} else if (newpwd2.length() == 0) {
			errorInfo += "请输入确认密码。\n";
		} else if (!newpwd1.equals(newpwd2)) {
			errorInfo += "登录密码与确认密码不一致，请重新输入。\n";
		}
		return errorInfo;
	}

	private OnClickListener mGoBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mSubmit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isConnection = cd.isConnectingToInternet();
			if (isConnection) {
				final String newpwd1 = et_newpassword1.getText().toString();
				final String newpwd2 = et_newpassword2.getText().toString();
				String errorInfo = checkChangePwd(newpwd1, newpwd2);
				if (errorInfo == null || "".equals(errorInfo)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							JsonHttp jsonHttp = new JsonHttp();
							SharedPreferences preference = getSharedPreferences(
									"User", MODE_PRIVATE);
							int userid = Integer
									.parseInt((String) preference.getAll().get(
											"userid"));
							// Only the first entry is sent, because checkChangePwd has already
							// required it to equal the second.
							String result = jsonHttp.UserChangePwd("UserPwd",
									userid, newpwd1);
							// A null response, or one without an integer ret, gives no feedback.
							if (result != null) {
								Log.i("result", result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int ret = jsonObject.getInt("ret");
									Message message = new Message();
									message.what = ret;
									getHandler().sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				} else {
					Utils.showAlertDialog(UserChangePwdActivity.this, "提示信息",
							errorInfo, false);
				}
			} else {
				Utils.showAlertDialog(UserChangePwdActivity.this, "提示信息",
						getString(R.string.not_connect), false);
			}
		}
	};
}
