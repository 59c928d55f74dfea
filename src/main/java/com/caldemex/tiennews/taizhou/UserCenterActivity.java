/*
 * Shows the signed-in user's account menu and sends each button to its own screen. Invite, back
 * and logout do their work here; the other buttons only start another activity. Invite and logout
 * both use the private "User" shared preferences. Invite packs the stored profile fields into one
 * comma-separated string, passes it through DESTools.encode and opens LinkNewsActivity with two
 * page URLs. Logout asks for confirmation first.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.caldemex.tiennews.common.DESTools;
import com.caldemex.tiennews.common.Utils;

import java.net.URLEncoder;
import java.util.Map;

public class UserCenterActivity extends Activity {

	private LayoutInflater inflater;
	private View view, verr;

	private Button change_pw, change_info, logout,upload_photo,change_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.layout_usercenter, null);
		setContentView(view);
		change_pw = (Button) findViewById(R.id.change_pw);
		change_info = (Button) findViewById(R.id.change_info);
		upload_photo = (Button) findViewById(R.id.upload_photo);
		change_phone = (Button) findViewById(R.id.change_phone);
		logout = (Button) findViewById(R.id.logout);
		RelativeLayout btn_back = (RelativeLayout)findViewById(R.id.btn_back);
		
		btn_back.setOnClickListener(mGoBack);
		change_pw.setOnClickListener(mChangePwd);
		change_info.setOnClickListener(mChangeInfo);
		logout.setOnClickListener(mLogout);
		change_phone.setOnClickListener(mChangePhone);
		upload_photo.setOnClickListener(mUploadPhoto);
		// The invite button has no field; its listener is attached straight to the looked-up view.
		findViewById(R.id.btn_invite).setOnClickListener(mGoInvite);
	}
	

	private View.OnClickListener mGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener mGoInvite = new View.OnClickListener() {
		public void onClick(View v) {
			// The whole "User" preference map is read at click time, so the values reflect the
			// latest login or logout.
			SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
			Map<String, ?> userMap = preference.getAll();
			if(userMap.get("userid")!=null){
				// userid is stored as a String and parsed here. Both a missing id and one of zero
				// or below lead to the login screen instead.
				int userid = Integer.parseInt((String)userMap.get("userid"));
				if(userid>0){
					Intent intent = new Intent();
					intent.setClass(UserCenterActivity.this, LinkNewsActivity.class);
						String userId = (String)userMap.get("userid");
						String mobile = (String)userMap.get("Phone");
						String nick = (String)userMap.get("nick");
						String appcode = (String)userMap.get("appcode");
						String gender = (String)userMap.get("gender");
						String faceurl = (String)userMap.get("faceurl");
						String name = (String)userMap.get("name");
						String version = Integer.toString(Utils.getVersionCode(UserCenterActivity.this));
						// Seconds since the epoch, not milliseconds.
						String time = Long.toString(System.currentTimeMillis()/1000);
						// Ten fields are joined in a fixed order: userId, mobile, nick, "2",
						// version, time, appcode, gender, faceurl, name. A missing field leaves
						// its slot empty, so the string always has nine commas. For example,
						// userid "15" and nick "ann" with the rest unset, version 7 and time
						// 1700000000 gives "15,,ann,2,7,1700000000,,,,".
						String str = "";
						if (!Utils.isNullString(userId)) {
							str += userId + ",";
						} else {
							str += ",";
						}
						if (!Utils.isNullString(mobile)) {
							str += mobile + ",";
						} else {
							str += ",";
						}
						if (!Utils.isNullString(nick)) {
							str += nick + ",";
						} else {
							str += ",";
						}
						str += "2" +  "," + version + "," + time + ",";

						if (!Utils.isNullString(appcode)) {
							str += appcode + ",";
						} else {
							str += ",";
						}
						if (!Utils.isNullString(gender)) {
							str += gender + ",";
						} else {
							str += ",";
						}
						if (!Utils.isNullString(faceurl)) {
							str += faceurl + ",";
						} else {
							str += ",";
						}
						// name is the last field, so no comma follows it.
						if (!Utils.isNullString(name)) {
							str += name;
						}

					// If encoding throws, uk stays empty and the invite page is still opened with
					// an empty uk parameter.
					String uk = "";
					try {
						uk = DESTools.encode(str);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// shareurl carries no user data; only linkurl holds the encoded profile.
					intent.putExtra("shareurl","http://m-app.news.example/index.php/Rbinvite/my?from=tznews");
					try {
						// uk is percent-encoded so any reserved characters in it do not break the
						// query string.
						intent.putExtra("linkurl", "http://m-app.news.example/index.php/Rbinvite/my?uk="+ URLEncoder.encode(uk,"utf-8") + "&from=tznews");
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}else{
					Intent intent = new Intent(UserCenterActivity.this, UserinActivity.class);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(UserCenterActivity.this, UserinActivity.class);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener mChangePwd = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserCenterActivity.this, UserChangePwdActivity.class);
			startActivity(intent);
		}
	};
	private View.OnClickListener mChangeInfo = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserCenterActivity.this, UserChangeInfoActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mUploadPhoto = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserCenterActivity.this, UserChangeFaceActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mChangePhone = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserCenterActivity.this, UserChangePhoneActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Nothing is removed until the user confirms in the dialog; cancelling only dismisses it.
	 */
	private View.OnClickListener mLogout = new View.OnClickListener() {
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterActivity.this);
			builder.setMessage("确定要退出吗?");
			builder.setTitle("提示");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
					// The preferences are handed to Utils.deletePreferences before the screen
					// closes, so the next invite tap reads whatever remains.
					Utils.deletePreferences(preference);
					UserCenterActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	};

}
