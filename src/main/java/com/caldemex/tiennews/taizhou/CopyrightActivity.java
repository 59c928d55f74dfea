package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class CopyrightActivity extends Activity {
	
	private LayoutInflater inflater;
	private View view;
	private View verr;
	private RelativeLayout btn_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.layout_copyright, null);
		// The button is looked up on the inflated view itself, because it is wired up before
		// setContentView attaches that view to the activity.
		btn_back = (RelativeLayout) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mGoBack);
		setContentView(view);
	}
	
	View.OnClickListener mGoBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
}
