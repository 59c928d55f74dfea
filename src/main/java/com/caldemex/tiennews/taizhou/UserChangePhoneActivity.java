/*
 * Changes the mobile number tied to the signed-in account in two steps. The code button asks the
 * server to text a verification code to the typed number. The submit button then sends that
 * number, the code and the stored user id. Both requests run on worker threads and report back to
 * one main-thread Handler by message code. A successful code request starts a 120-second countdown
 * that disables the code button until it ends. A successful change closes the activity, and the
 * server's other answers become toasts.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

public class UserChangePhoneActivity extends Activity {

	private LayoutInflater inflater;
	private NetworkDetector cd;
	private Boolean isConnection = false;
	private Button btn_code, btn_submit;
	private EditText et_mobile, et_code;
	private View view, verr;
	private Handler handler;
	private TimeCount time;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		inflater = getLayoutInflater();
		handler = createHandler();
		if (!isConnection) {
			Toast.makeText(this, getString(R.string.not_connect),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			view = inflater.inflate(R.layout.layout_changephone, null);
			// 120000 ms in total with 1000 ms ticks gives a 120-second lockout on the code button.
			// It is created only on the connected path, which is the only path where handler case
			// 1 can arrive.
			time = new TimeCount(120000, 1000);
			setContentView(view);
			et_mobile = (EditText) findViewById(R.id.et_mobile);
			et_code = (EditText) findViewById(R.id.et_code);
			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			btn_submit = (Button) findViewById(R.id.btn_submit);
			btn_code = (Button) findViewById(R.id.btn_code);
			cd = new NetworkDetector(this);
			btn_back.setOnClickListener(mGoBack);
			btn_code.setOnClickListener(mGetCode);
			btn_submit.setOnClickListener(mSubmit);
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
				// Codes 1 and 2 answer the code request. Codes 3 to 7 answer the submit, each
				// being the server's ret plus two.
				switch (msg.what) {
				case 1:
					// The countdown starts only on a confirmed send, so the button stays usable
					// after a failed request.
					time.start();
					break;
				case 2:
					Toast.makeText(UserChangePhoneActivity.this,
							getString(R.string.sms_posterr), Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:
					finish();
					break;
				case 4:
					Toast.makeText(UserChangePhoneActivity.this,
							getString(R.string.user_usernotexists),
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(UserChangePhoneActivity.this,
							getString(R.string.sms_mobilnotvalid),
							Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(UserChangePhoneActivity.this,
							getString(R.string.sms_codeout), Toast.LENGTH_SHORT)
							.show();
					break;
				case 7:
					Toast.makeText(UserChangePhoneActivity.this,
							getString(R.string.sms_coderr), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * Returns an empty string when the number is acceptable. A null or empty number gets the
	 * empty-number message, and any other value must pass Utils.isMobile.
	 */
	private String checkPhone(String phone) {
		String errorInfo = "";
		if (phone != null && !"".equals(phone)) {
			if (!Utils.isMobile(phone)) {
				errorInfo += getString(R.string.sms_mobilerror);
			}
		} else {
			errorInfo += getString(R.string.sms_mobileempty);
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
				final String mobile = et_mobile.getText().toString();
				final String code = et_code.getText().toString();
				String errorinfo = checkPhone(mobile);
				if (errorinfo == null || "".equals(errorinfo)) {
					// The number is checked first; the code is checked only for being non-empty,
					// and the server judges whether it is right.
					if (code.length() == 0) {
						Utils.showAlertDialog(UserChangePhoneActivity.this,
								"提示信息", getString(R.string.sms_codeempty),
								false);
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								JsonHttp jsonHttp = new JsonHttp();
								SharedPreferences preference = getSharedPreferences(
										"User", Context.MODE_PRIVATE);
								// The user id is kept as a string in the "User" preferences.
								int userid = Integer.parseInt((String) preference.getAll().get("userid"));
								String result = jsonHttp.UserChangeMobile("UserMobile", userid, mobile, code);
								// A null or empty response, or one without an integer ret, sends
								// nothing, so no feedback appears.
								if (result != null && !"".equals(result)) {
									try {
										JSONObject jsonObject = new JSONObject(result);
										int retCode = jsonObject.getInt("ret");
										Message message = new Message();
										// ret 1 to 5 map to messages 3 to 7; for example, ret 4
										// becomes message 6 and the sms_codeout toast. Other ret
										// values send nothing.
										if (retCode == 1) {
											//一切正常
											message.what = 3;
											getHandler().sendMessage(message);
										} else if (retCode == 2) {
											//用户不存在
											message.what = 4;
											getHandler().sendMessage(message);
										} else if (retCode == 3) {
											//手机号无效
											message.what = 5;
											getHandler().sendMessage(message);
										} else if (retCode == 4) {
											//验证码失效
											message.what = 6;
											getHandler().sendMessage(message);
										} else if (retCode == 5) {
											//验证码错误
											message.what = 7;
											getHandler().sendMessage(message);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
				} else {
					Utils.showAlertDialog(UserChangePhoneActivity.this,
							"提示信息", errorinfo, false);
				}
			} else {
				Utils.showAlertDialog(UserChangePhoneActivity.this, "提示信息",
						getString(R.string.not_connect), false);
			}
		}
	};

	/*
	 * get sms code
	 */
	private OnClickListener mGetCode = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final String mobile = et_mobile.getText().toString();
			String errorInfo = checkPhone(mobile);
			if (errorInfo == null || "".equals(errorInfo)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						JsonHttp jsonHttp = new JsonHttp();
						String result = jsonHttp.PostSMS("PostSMS", mobile);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only ret 1 and 2 produce a message; any other value leaves the
							// button and screen unchanged.
							int retCode = jsonObject.getInt("ret");
							if (retCode == 1) {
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
				}).start();
			} else {
				Utils.showAlertDialog(UserChangePhoneActivity.this, "提示信息",
						errorInfo, false);
			}
		}
	};

	/**
	 * Created in onCreate on the main thread, so its callbacks may update the code button
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the original label and re-enables the button once the 120 seconds are up.
			btn_code.setText(R.string.get_code);
			btn_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 119500 ms shows 119 seconds. Each tick also
			// disables the button so it cannot be pressed mid-countdown.
			btn_code.setText("重新获取验证码(" + millisUntilFinished / 1000 + "秒)");
			btn_code.setEnabled(false);
		}
	}
}
