/*
 * Builds the user hub screen that routes taps to account pages, sharing, settings and about.
 * onCreate inflates the layout, finds each control on that view and attaches listeners before
 * calling setContentView. The head image, name, ll_comment, ll_collect and ll_tuiguang entries
 * read the "User" preferences and open their page only when the stored userid parses to a number
 * above zero; otherwise they open UserinActivity. onResume reloads the avatar and name from the
 * same preferences each time the screen returns, so a login finished elsewhere shows up here.
 * showShare drives the ShareSDK one-key share dialog.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caldemex.tiennews.common.ImageLoader;
import com.caldemex.tiennews.control.CircleImageView;

import java.util.Map;

public class UserHomeActivity extends Activity {

	private CircleImageView civ;
	private TextView name;
	private RelativeLayout btn_back;
	private LinearLayout ll_setting;
	private LinearLayout ll_about;
	private LinearLayout ll_collect;
	private LinearLayout ll_comment;
	private LinearLayout ll_invite;
	private LinearLayout ll_tuiguang;
	private View view;
	private LayoutInflater inflater;
	private SharedPreferences preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = this.getLayoutInflater();
		view = inflater.inflate(R.layout.layout_userhome, null);

		// Controls are looked up on the inflated view rather than the activity, because
		// setContentView is only called after every listener is attached.
		civ = (CircleImageView) view.findViewById(R.id.iv_head);

		civ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preferences are read at tap time, not cached in onCreate, so the check sees a
				// login made after this screen opened. userid is stored as a String: "12" parses
				// to 12 and opens UserCenterActivity, while "0" or a missing key opens
				// UserinActivity.
				preference = getSharedPreferences("User", Context.MODE_PRIVATE);
				Map<String, ?> userMap = preference.getAll();
				if (userMap.get("userid") != null) {
					int userid = Integer
							.parseInt((String) userMap.get("userid"));
					if (userid > 0) {
						startActivity(new Intent(UserHomeActivity.this,
								UserCenterActivity.class));
					} else {

						Intent intent = new Intent(UserHomeActivity.this,
								UserinActivity.class);
						startActivity(intent);
					}
				} else {

					Intent intent = new Intent(UserHomeActivity.this,
							UserinActivity.class);
					startActivity(intent);
				}
			}
		});

		name = (TextView) view.findViewById(R.id.tv_name);
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preference = getSharedPreferences("User", Context.MODE_PRIVATE);
				Map<String, ?> userMap = preference.getAll();
				if (userMap.get("userid") != null) {
					int userid = Integer
							.parseInt((String) userMap.get("userid"));
					if (userid > 0) {
						startActivity(new Intent(UserHomeActivity.this,
								UserCenterActivity.class));
					} else {

						Intent intent = new Intent(UserHomeActivity.this,
								UserinActivity.class);
						startActivity(intent);
					}
				} else {

					Intent intent = new Intent(UserHomeActivity.this,
							UserinActivity.class);
					startActivity(intent);
				}
			}
		});
		btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);

		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户是否登录（或登录是否失效）

				preference = getSharedPreferences("User", Context.MODE_PRIVATE);
				Map<String, ?> userMap = preference.getAll();
				if (userMap.get("userid") != null) {
					int userid = Integer
							.parseInt((String) userMap.get("userid"));
					if (userid > 0) {
						// Same userid rule as the head image, but a logged-in user goes to
						// MyCommentActivity.
						startActivity(new Intent(UserHomeActivity.this,
								MyCommentActivity.class));
					} else {

						Intent intent = new Intent(UserHomeActivity.this,
								UserinActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(UserHomeActivity.this, UserinActivity.class);
					startActivity(intent);
				}

			}
		});
		ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
		ll_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户是否登录（或登录是否失效）

				preference = getSharedPreferences("User", Context.MODE_PRIVATE);
				Map<String, ?> userMap = preference.getAll();
				if (userMap.get("userid") != null) {
					int userid = Integer
							.parseInt((String) userMap.get("userid"));
					if (userid > 0) {
						// Same userid rule again, with MyCollectActivity as the logged-in target.
						startActivity(new Intent(UserHomeActivity.this,
								MyCollectActivity.class));
					} else {

						Intent intent = new Intent(UserHomeActivity.this,
								UserinActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(UserHomeActivity.this, UserinActivity.class);
					startActivity(intent);
				}

			}
		});

		ll_tuiguang = (LinearLayout) view.findViewById(R.id.ll_tuiguang);
		ll_tuiguang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				preference = getSharedPreferences("User", Context.MODE_PRIVATE);
				Map<String, ?> userMap = preference.getAll();
				if (userMap.get("userid") != null) {
					int userid = Integer
							.parseInt((String) userMap.get("userid"));
					if (userid > 0) {
						// ll_tuiguang applies the login rule and opens MyInviteActivity, while
						// ll_invite below opens the share dialog without any login check.
						startActivity(new Intent(UserHomeActivity.this,
								MyInviteActivity.class));
					} else {

						Intent intent = new Intent(UserHomeActivity.this,
								UserinActivity.class);
						startActivity(intent);
					}
				} else {

					Intent intent = new Intent(UserHomeActivity.this,
							UserinActivity.class);
					startActivity(intent);
				}

			}
		});

		
		ll_invite = (LinearLayout) view.findViewById(R.id.ll_invite);
		ll_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showShare();

			}
		});

		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(UserHomeActivity.this, SettingActivity.class);
				startActivity(intent);

			}
		});

		ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
		ll_about.setOnClickListener(mAbout);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserHomeActivity.this.finish();

			}
		});

		this.setContentView(view);

	}

	private View.OnClickListener mAbout = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserHomeActivity.this, AboutActivity.class);
			startActivity(intent);
		}
	};

	public void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so the avatar and name are filled on first
		// display as well as on every return from another screen.
		preference = getSharedPreferences("User", Context.MODE_PRIVATE);

		if (preference != null) {

			Map<String, ?> userMap = preference.getAll();

			if (userMap != null) {
				String faceUrl = (String) userMap.get("faceurl");
				String nick = (String) userMap.get("nick");

				String userid = (String) userMap.get("userid");

				// A missing or empty faceurl resets the head to the default drawable, so the image
				// does not keep an avatar loaded on an earlier resume.
				if (faceUrl != null && !"".equals(faceUrl)) {
					ImageLoader im = new ImageLoader(getApplicationContext());
					im.disPlayImage(faceUrl, civ);
				} else {
					civ.setImageResource(R.drawable.userhome_head);
				}

				// An empty nick leaves whatever text the name view already holds.
				if (nick != null && !"".equals(nick)) {
					name.setText(nick);
				}

				// This check runs after the nick check so that, with no userid, the user_login
				// prompt replaces any stored nick; a saved nick alone is not enough to show it.
				if (userid == null || "".equals(userid)) {
					name.setText(getString(R.string.user_login));
				}
			}
		}

	}


	private void showShare() {
		// The SDK is initialized on every share, just before the OnekeyShare is built and shown.
		// The title, links, image and site fields all describe the app itself, not a particular
		// article.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		
		oks.setTitle("晨光资讯");
   
        oks.setTitleUrl("http://app.news.example/index.html");
        // Only the share text and the site name come from string resources; the title and comment
        // are fixed literals.
        oks.setText(this.getString(R.string.news_share));
        oks.setImageUrl("http://app.news.example/images/applogo.png");
        oks.setUrl("http://app.news.example/index.html");
        oks.setComment("晨光资讯http://app.news.example/index.html");
        oks.setSite(this.getString(R.string.app_name));
        oks.setSiteUrl("http://app.news.example/index.html");

		// 启动分享GUI
		oks.show(this);
	}
}
