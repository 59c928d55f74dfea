/*
 * Shows the about screen: onCreate inflates layout_about, wires the back button to finish the
 * activity, fills in the version text from Utils.getAppVersionName and then sets the view as
 * content.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldemex.tiennews.common.Utils;

/*关于界面*/
public class AboutActivity extends Activity { 

	private LayoutInflater inflater;
	private View view;
	private RelativeLayout btn_back;
	private TextView app_version;
	private View verr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		// Inflated with no parent, so the view is set up before setContentView attaches it.
		view = inflater.inflate(R.layout.layout_about, null);
		
		btn_back = (RelativeLayout)view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mGoBack);
		app_version = (TextView)view.findViewById(R.id.app_version);
		app_version.setText(Utils.getAppVersionName(this));
		
		setContentView(view);
	}	
	
	/**
	 * Created with the instance, so it is ready when onCreate registers it.
	 */
	View.OnClickListener mGoBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	

	
}
