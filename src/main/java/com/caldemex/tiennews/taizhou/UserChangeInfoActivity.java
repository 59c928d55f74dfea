/*
 * Lets a signed-in user edit their real name, nickname and gender. onCreate closes the screen at
 * once when there is no connection. Otherwise it binds the form, and initValue loads the current
 * profile on a worker thread and hands it back to the Handler as message 9. The save listener
 * checks the nickname and gender, posts the update from another worker thread, and turns the
 * server's ret code into a message for the same Handler. The Handler then either shows a toast or
 * closes the screen. Both worker threads read the numeric user id from the "User" preferences and
 * depend on the Handler already existing.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeInfoActivity extends Activity {

	private LayoutInflater inflater;
	private NetworkDetector cd;
	private Boolean isConnection = false;
	private EditText et_askname, et_nick;
	private View view, verr;
	private Button btn_save;
	private RadioButton rb_male, rb_female;
	private RadioGroup rg_gender;
	private Handler handler;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initValue starts its thread, so getHandler never returns null there. The
		// no-argument Handler binds to the main thread's looper, so handleMessage may touch views.
		handler = createHandler();
		inflater = getLayoutInflater();
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		inflater = getLayoutInflater();
		// Without a connection nothing is inflated and the view fields stay null; the activity
		// closes right after the toast.
		if (!isConnection) {
			Toast.makeText(this, getString(R.string.not_connect),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			view = inflater.inflate(R.layout.layout_userchanginfo, null);
			setContentView(view);
			et_askname = (EditText) findViewById(R.id.et_askname);
			et_nick = (EditText) findViewById(R.id.et_nick);
			btn_save = (Button) findViewById(R.id.btn_save);
			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			rb_male = (RadioButton) findViewById(R.id.rb_Male);
			rb_female = (RadioButton) findViewById(R.id.rb_Female);
			rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
			// The two gender buttons also clear each other by hand, so at most one is checked when
			// save reads them.
			rb_male.setOnClickListener(rb_maleclicked);
			rb_female.setOnClickListener(rb_femaleclicked);
			// The profile fetch starts only after every view it writes into has been bound.
			initValue();
			btn_save.setOnClickListener(mSave);
			btn_back.setOnClickListener(mGoBack);
		}
	}

	/**
	 * Lets the worker threads reach the main-thread handler created in onCreate.
	 */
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
				// Codes 0 to 3 come from the save thread and mirror the server's ret value; 9
				// carries the profile loaded by initValue.
				switch (msg.what) {
				case 0:
					Toast.makeText(UserChangeInfoActivity.this,
							getString(R.string.user_noaut), Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
					finish();
					break;
				case 2:
					Toast.makeText(UserChangeInfoActivity.this,
							getString(R.string.user_usernotexists),
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(UserChangeInfoActivity.this,
							getString(R.string.user_nickexists), Toast.LENGTH_SHORT)
							.show();
					break;
				// A missing bundle or missing key falls back to an empty string.
				case 9:
					Bundle bdl = msg.getData();
					String name = "";
					String nick = "";
					String gender = "";
					if (bdl != null) {
						if (bdl.getString("name") != null) {
							name = bdl.getString("name");
						}
						if (bdl.getString("nick") != null) {
							nick = bdl.getString("nick");
						}
						if (bdl.getString("gender") != null) {
							gender = bdl.getString("gender");
						}
					}
					// Server values only fill fields that are still empty, so anything the user
					// typed before the response arrived is kept.
					if ("".equals(et_askname.getText().toString())
							|| et_askname.getText().toString() == null) {
						et_askname.setText(name);
					}
					if ("".equals(et_nick.getText().toString())
							|| et_nick.getText().toString() == null) {
						et_nick.setText(nick);
					}
					// Gender is applied only if the user has not picked one yet. "1" checks male,
					// "2" checks female, and any other value leaves both unchecked.
					if (!rb_male.isChecked() && !rb_female.isChecked()) {
						if ("1".equals(gender)) {
							rb_male.setChecked(true);
						}
						if ("2".equals(gender)) {
							rb_female.setChecked(true);
						}
					}
					break;
				}
			}
		};
		return handler;
	}

	/**
	 * initializing
	 */
	private void initValue() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonHttp jsonHttp = new JsonHttp();
				SharedPreferences preference = getSharedPreferences("User",
						Context.MODE_PRIVATE);
				// The id is kept as a string in the "User" preferences and parsed here.
				int userid = Integer.parseInt((String) preference.getAll().get(
						"userid"));
				String result = jsonHttp.GetUserProfile("GetUserProfile", userid);
				// A null result or a JSON error sends no message, so the form simply stays
				// unfilled.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						// The profile sits under "data" as nested JSON text. If any of name, nick
						// or gender is absent, getString throws and nothing is sent.
						JSONObject dataObject = new JSONObject(
								jsonObject.getString("data"));
						String name = dataObject.getString("name");
						String nick = dataObject.getString("nick");
						String gender = dataObject.getString("gender");
						Bundle bdl = new Bundle();
						bdl.putString("name", name);
						bdl.putString("nick", nick);
						bdl.putString("gender", gender);
						Message msg = new Message();
						msg.setData(bdl);
						msg.what = 9;
						getHandler().sendMessage(msg);
					} catch (JSONException j) {
					}
				}
			}
		}).start();
	}

	/**
	 * Returns an empty string when the input passes. Checking stops at the first problem: nick ""
	 * with gender "0" yields only the nickname prompt.
	 */
	private String checkInfo(String nick, String gender) {
		String errorInfo = "";
		if (nick.length() == 0) {
			errorInfo += "请输入昵称。\n";
		} else if ("0".equals(gender)) {
			errorInfo += "请选择性别。\n";
		}
		return errorInfo;
	}

	private OnClickListener mGoBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mSave = new OnClickListener() {
		@Override
		public void onClick(View v) {
			isConnection = cd.isConnectingToInternet();
			if (isConnection) {
				final String name = et_askname.getText().toString();
				final String nick = et_nick.getText().toString();
				// Gender is sent as a code: "0" for none, "1" for male, "2" for female; checkInfo
				// rejects "0".
				String gender = "0";
				if (rb_male.isChecked()) {
					gender = "1";
				} else if (rb_female.isChecked()) {
					gender = "2";
				}
				// Copied to a final local so the worker thread can capture it.
				final String fgender = gender;
				String errorInfo = checkInfo(nick, gender);
				if (errorInfo == null || "".equals(errorInfo)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							JsonHttp jsonHttp = new JsonHttp();
							SharedPreferences preference = getSharedPreferences(
									"User", Context.MODE_PRIVATE);
							int userid = Integer
									.parseInt((String) preference.getAll().get(
											"userid"));
							String result = jsonHttp.UpdateUserProfile(
									"UserProfile", userid, nick, name, fgender);
							if (result != null) {
								Log.i("result", result);

								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int ret = jsonObject.getInt("ret");
									// A new Message starts with what 0, so a ret outside 1 to 3
									// reaches the handler as case 0 and shows the user_noaut
									// toast.
									Message msg = new Message();
									if (3 == ret) {
										msg.what = 3;
									} else if (2 == ret) {
										msg.what = 2;
									} else if(1 == ret){
										msg.what = 1;
										// Only a profile the server took is stored here.
										HashMap<String, String> hashMap = new HashMap<String, String>();
										hashMap.put("nick", nick);
										hashMap.put("name", name);
										hashMap.put("gender", fgender);
										Utils.updatePreferences(preference, hashMap);
									} else if(ret == 0){
										msg.what = 0;
									}
									getHandler().sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				} else {
					Utils.showAlertDialog(UserChangeInfoActivity.this,
							"提示信息", errorInfo, false);
				}
			} else {
				Utils.showAlertDialog(UserChangeInfoActivity.this, "提示信息",
						getString(R.string.not_connect), false);
			}
		}
	};

	/**
	 * Clicking male clears female; the female listener below mirrors this.
	 */
	private OnClickListener rb_maleclicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (rb_female.isChecked()) {
				rb_female.setChecked(false);
			}
		}
	};

	private OnClickListener rb_femaleclicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (rb_male.isChecked()) {
				rb_male.setChecked(false);
			}

		}
	};
}
