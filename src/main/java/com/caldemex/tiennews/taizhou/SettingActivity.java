package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.DataCleanManager;
import com.caldemex.tiennews.upgrade.UpgradeManager;

public class SettingActivity extends Activity {

	private LinearLayout ll_clean; // 清除缓存
	private LinearLayout ll_copyright; // 版权申明 
	private LinearLayout ll_new; // 检测更新
	
	private LayoutInflater inflater;   //加载服务
	private View view; 	   //待加载的图层
	
	private View.OnClickListener mGoBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener mCleancache = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 清除缓存 
			DataCleanManager.cleanDataWithoutPreference(SettingActivity.this);

			//提醒用户,清理成功!
			Toast toast = Toast.makeText(SettingActivity.this, "清理缓存成功！", Toast.LENGTH_SHORT);
			// The toast is shown right after the clean call, with no check of its outcome.
			toast.show();
			
		}
	};
	
	private View.OnClickListener mCopyRight = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent();

			intent.setClass(SettingActivity.this, CopyrightActivity.class);
			
			startActivity(intent);
			
		}
	};
	
	private View.OnClickListener mFeedback = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent();

			intent.setClass(SettingActivity.this, FeedbackActivity.class);
			
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mReresh= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// A new UpgradeManager is built on every tap.
			UpgradeManager um = new UpgradeManager(SettingActivity.this);
			um.checkUpdate(SettingActivity.this, false);
			
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = getLayoutInflater();
		
		view = inflater.inflate(R.layout.layout_settings, null);
		setContentView(view);
		
		// Looked up through the activity rather than view. This works only because setContentView
		// has already run; above it, the lookup would return null.
		RelativeLayout btn_back = (RelativeLayout)findViewById(R.id.btn_back);
		ll_clean = (LinearLayout)view.findViewById(R.id.ll_clean);
		ll_copyright = (LinearLayout)view.findViewById(R.id.ll_copyright);
		ll_new = (LinearLayout)view.findViewById(R.id.ll_new);
		
		
		btn_back.setOnClickListener(mGoBack);
		
		ll_clean.setOnClickListener(mCleancache);
		ll_copyright.setOnClickListener(mCopyRight);
		
		ll_new.setOnClickListener(mReresh);
		// The feedback row is wired inline and is not kept in a field.
		view.findViewById(R.id.ll_feedback).setOnClickListener(mFeedback);
		
	}
	
}
