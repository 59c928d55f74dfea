/*
 * Offers a choice between logging in and registering, and starts each as a child screen that
 * returns a result. A successful login closes this screen; a successful registration opens the
 * login screen next, so a new user registers, then logs in, then leaves.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class UserinActivity extends Activity {
	private View view;
	private View verr;
	private LayoutInflater inflater;
	private Button btn_login;
	private Button btn_reg;
	private RelativeLayout btn_back;
	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	private final int LOGIN = 1;
	private final int REG = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();  
	    view = inflater.inflate(R.layout.layout_userin, null);
	    
	    btn_back = (RelativeLayout)view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mGoBack);
		
		btn_login = (Button)view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UserinActivity.this, UserLoginActivity.class),LOGIN);
			}
			
		});
		
		btn_reg = (Button)view.findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UserinActivity.this, UserRegActivity.class),REG);
			}
			
		});
	    
	    setContentView(view);
	}
	
	View.OnClickListener mGoBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A child that returns any other result code leaves this screen open and unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case LOGIN:
				{
					finish();
					break;
				}
				case REG:
				{
					startActivityForResult(new Intent(this, UserLoginActivity.class),LOGIN);
					break;
				}
			}
		}
	}
}
