/*
 * Runs a phone-number sign-up screen in two server steps: the code button asks the server to text
 * a verification code, and the submit button checks that code and then registers the account, with
 * an invite code if one was typed. Each network call runs on its own worker thread and reports
 * back only through Message codes posted to the Handler built in createHandler, which changes
 * widgets on the main thread. The typed values are kept in fields so the worker threads read what
 * the click handler captured. A 120-second TimeCount locks the code button after a successful
 * send, and a successful registration ends the screen with RESULT_OK.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import org.json.JSONObject;

public class UserRegActivity extends Activity {
	private View view;
	private View verr;
	private LayoutInflater inflater;
	/**
	 * Set false after a code is sent and true after any other reply; onKeyDown combines it with
	 * whether verr is attached to choose between restoring the form and finishing.
	 */
	private boolean back = false;
	private EditText et_mobile;
	private EditText et_code;
	private EditText et_pwd;
	private EditText et_pwd2;
	private EditText et_invite;
	private String mobile;
	private String code;
	private String pwd;
	private String pwd2;
	private String invite;
	Button btn_code;
	Button btn_submit;
	private Handler handler;
	private TimeCount time;
	private NetworkDetector cd;
	/**
	 * Checked in onCreate and again on each submit; the code button does not check it.
	 */
	private Boolean isConnection = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();  
	    view = inflater.inflate(R.layout.layout_userreg, null);
	    verr = inflater.inflate(R.layout.layout_error, null);
	    setContentView(view);
		
	    cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
	    
	    // Handler, timer, fields and click listeners are set up only when a connection exists at
	    // creation, so without one the layout shows but its buttons have no listeners.
	    if (isConnection)
		{
		    //定义消息
			handler = createHandler();
			
			// 120000 ms in total with a tick every 1000 ms gives a 120-second lockout shown in
			// whole seconds.
			time = new TimeCount(120000, 1000);
			
			et_mobile = (EditText)findViewById(R.id.et_mobile);
			et_code = (EditText)findViewById(R.id.et_code);
			et_pwd = (EditText)findViewById(R.id.et_pwd);
			et_pwd2 = (EditText)findViewById(R.id.et_pwd2);
			et_invite = (EditText)findViewById(R.id.et_invite);
			
			RelativeLayout btn_back = (RelativeLayout)findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);
			
			btn_code = (Button)findViewById(R.id.btn_code);
			btn_code.setOnClickListener(mGoCode);
			 
			btn_submit = (Button)findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(mGoSubmit);
		}
	}
	
	private View.OnClickListener mGoBack = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener mGoCode = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			String hint = "";
			boolean err = false;
			
			// Only the mobile field is checked before asking for a code: empty input and a value
			// Utils.isMobile rejects each give one hint and move focus to the field.
			mobile = et_mobile.getText().toString();
			if (mobile.length() > 0)
			{
				if (Utils.isMobile(mobile) == false)
				{
					if (err == false)
					{
						et_mobile.requestFocus();
					}
					hint = "手机号码不正确！\n";
					err = true;
				}
			}
			else
			{
				if (err == false)
				{
					et_mobile.requestFocus();
				}
				hint = "请填写手机号码！\n";
				err = true;
			}
			
			if (err == false)
			{
				// The request runs off the main thread and reaches the UI only through the
				// handler: ret 1 posts message 1, which starts the countdown, and ret 2 posts
				// message 2, the send-failure toast; any other ret posts no message.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						JsonHttp jsonHttp = new JsonHttp();
						String result = jsonHttp.PostSMS("PostSMS", mobile);
					    JSONObject json;
					    try
					    {
					    	json = new JSONObject(result);
					    	
					    	int retCode = json.getInt("ret");
					    	
					    	if (retCode == 1)
					    	{
								Message message = new Message();
								message.what = 1;
								// The optional data string travels as message.obj.
								if (json.has("data"))
								{
									message.obj = json.getString("data");
								}
								
								// The handler was created on the main thread, so handleMessage
								// runs there even though this is posted from the worker.
								getHandler().sendMessage(message);
					    	}
					    	else if (retCode == 2)
					    	{
								Message message = new Message();
								message.what = 2;
								getHandler().sendMessage(message);
					    	}
						} catch (Exception e)
						{
							// A malformed reply, or none (null when the network fails), is a
							// send error too.
							e.printStackTrace();
							getHandler().sendEmptyMessage(2);
						}
					}
				}).start(); 
			}
			else
			{
				Utils.showAlertDialog(UserRegActivity.this, "提示信息", hint, false);
			}
			
		}
	};
	
	private View.OnClickListener mGoSubmit = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Connectivity is checked again on each submit, so a lost connection shows the
			// not-connected alert before any validation.
			isConnection = cd.isConnectingToInternet();
			if (isConnection)
			{
				// Disabled first to block a second submit while one is in flight; every failed
				// check re-enables it, and after a request it stays disabled until the handler
				// gets a reply message.
				btn_submit.setEnabled(false);
				
				String hint = "";
				boolean err = false;
				
				mobile = et_mobile.getText().toString();
				code = et_code.getText().toString();
				pwd = et_pwd.getText().toString();
				pwd2 = et_pwd2.getText().toString();
				invite = et_invite.getText().toString();
				
				
				
				// The checks run in order and all add hints: the err guard gives focus only to the
				// first failing field, and later hints are appended. For example, an empty code
				// plus mismatched passwords give two lines in one alert, with focus on the code
				// field.
				if (mobile.length() > 0)
				{
					if (Utils.isMobile(mobile) == false)
					{
						if (err == false)
						{
							et_mobile.requestFocus();
						}
						// Plain assignment is enough here because this is the first check, so the
						// hint is still empty.
						hint = "手机号码不正确！\n";
						err = true;
						
						btn_submit.setEnabled(true);
					}
				}
				else
				{
					if (err == false)
					{
						et_mobile.requestFocus();
					}
					hint = "请填写手机号码！\n";
					err = true;
					
					btn_submit.setEnabled(true);
				}
				
				if (code.length() == 0)
				{
					if (err == false)
					{
						et_code.requestFocus();
					}
					hint += "请填写验证码！\n";
					err = true;
					btn_submit.setEnabled(true);
				}
				
				if (pwd.length() == 0)
				{
					if (err == false)
					{
						et_pwd.requestFocus();
					}
					hint += "请输入密码！\n";
					err = true;
					btn_submit.setEnabled(true);
				}
				
				if (pwd2.length() == 0)
				{
					if (err == false)
					{
						et_pwd2.requestFocus();
					}
					hint += "请输入确认密码！";
					err = true;
					btn_submit.setEnabled(true);
				}
				
				// The mismatch check runs only when both passwords are filled, so an empty one
				// yields only its missing-field hint.
				if (pwd.length() > 0 && pwd2.length() > 0)
				{
					if (!pwd.equals(pwd2))
					{
						if (err == false)
						{
							et_pwd.requestFocus();
						}
						hint += "两次输入密码不一致！";
						err = true;
						btn_submit.setEnabled(true);
					}
				}
				
				if (err == false)
				{
					// Verification and registration run one after the other on one worker thread,
					// and registration is tried only when ValidSMS returns ret 1. ValidSMS ret 2,
					// 3 and 4 post messages 4, 5 and 6; any other ret, a reply that is not JSON,
					// or a missing ret posts 9.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							JsonHttp jsonHttp = new JsonHttp();
							String result = jsonHttp.ValidSMS("ValidSMS", mobile, code);
						    JSONObject json;
						    try
						    {
						    	json = new JSONObject(result);
						    	
						    	int retCode = json.getInt("ret");
						    	
						    	if (retCode == 1)
						    	{
						    		String regresult;
						    		// An empty invite field selects UserReg; otherwise
						    		// UserRegByCode sends the invite along with the same mobile,
						    		// password and Utils.GetUserIP() value.
						    		if (invite == null || "".equals(invite))
						    		{
						    			// The password goes out as typed; pwd2 is used only for
						    			// the match check.
						    			regresult = jsonHttp.UserReg("UserReg", mobile, pwd, Utils.GetUserIP());
						    		}
						    		else
						    		{
						    			regresult = jsonHttp.UserRegByCode("UserRegByCode", mobile, pwd, Utils.GetUserIP(), invite);
						    		}
						    		JSONObject regjson;
						    		regjson = new JSONObject(regresult);
						    		
						    		// regCode 1, 2, 3 become messages 3, 7, 8. Other values send
						    		// message 9.
						    		int regCode = regjson.getInt("ret");
						    		if (regCode == 1)
						    		{
										Message message = new Message();
										message.what = 3;
										getHandler().sendMessage(message);
						    		}
						    		else if (regCode == 2)
						    		{
										Message message = new Message();
										message.what = 7;
										getHandler().sendMessage(message);
						    		}
						    		else if (regCode == 3)
						    		{
										Message message = new Message();
										message.what = 8;
										getHandler().sendMessage(message);
						    		}
						    		else
						    		{
						    			getHandler().sendEmptyMessage(9);
						    		}
						    	}
						    	else if (retCode == 2)
						    	{
									Message message = new Message();
									message.what = 4;
									getHandler().sendMessage(message);
						    	}
						    	else if (retCode == 3)
						    	{
									Message message = new Message();
									message.what = 5;
									getHandler().sendMessage(message);
						    	}
						    	else if (retCode == 4)
						    	{
									Message message = new Message();
									message.what = 6;
									getHandler().sendMessage(message);
						    	}
						    	else
						    	{
						    		getHandler().sendEmptyMessage(9);
						    	}
							} catch (Exception e)
							{
								// A malformed reply, or none (null when the network fails).
								e.printStackTrace();
								getHandler().sendEmptyMessage(9);
							}
						}
					}).start(); 
				}
				else
				{
					Utils.showAlertDialog(UserRegActivity.this, "提示信息", hint, false);
				}
			}
			else
			{
				Utils.showAlertDialog(UserRegActivity.this,"提示信息",getString(R.string.not_connect), false);
			}
		}
	};
	
	/**
	 * Worker threads reach the handler through this getter to post their results.
	 */
	private Handler getHandler() 
	{  
		return handler;  
	} 
	
	/**
	 * Builds the handler that turns worker results into UI changes, since the worker threads never
	 * touch widgets themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createHandler()
	{  
        // Message codes: 1 starts the countdown; 3 returns RESULT_OK and closes the screen; 2 and
        // 4 through 9 show a toast. Message 8 is the invite-code error, 9 any other failed submit.
        Handler handler = new Handler()
        {  
            @Override  
            public void handleMessage(Message msg) 
            { 
                super.handleMessage(msg);  
                switch(msg.what)
                { 
                	case 1:
                	{
                		time.start();
                		// back is false only after a successful SMS send. onKeyDown reads it to
                		// decide whether Back returns from the error view to the form.
                		back = false;
                		break;
                	}
                	case 2:
                	{
                		Toast.makeText(UserRegActivity.this, getString(R.string.sms_posterr),Toast.LENGTH_SHORT).show();
                		back = true;
                		break;
                	}
                	case 3:
                	{
                		// RESULT_OK lets the calling screen react to a completed registration;
                		// finish() only schedules the close, so the lines after it still run.
                		UserRegActivity.this.setResult(Activity.RESULT_OK);
            			UserRegActivity.this.finish();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	case 4:
                	{
                		Toast.makeText(UserRegActivity.this, getString(R.string.sms_mobilexits),Toast.LENGTH_SHORT).show();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	case 5:
                	{
                		Toast.makeText(UserRegActivity.this, getString(R.string.sms_codeout),Toast.LENGTH_SHORT).show();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	case 6:
                	{
                		Toast.makeText(UserRegActivity.this, getString(R.string.sms_coderr),Toast.LENGTH_SHORT).show();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	case 7:
                	{
                		Toast.makeText(UserRegActivity.this, getString(R.string.sms_userexist),Toast.LENGTH_SHORT).show();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	case 8:
                	{
                		Toast.makeText(UserRegActivity.this, "邀请码错误，请重新输入！",Toast.LENGTH_SHORT).show();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	case 9:
                	{
                		Toast.makeText(UserRegActivity.this, "注册失败，请稍后重试！",Toast.LENGTH_SHORT).show();
                		back = true;
                		btn_submit.setEnabled(true);
                		break;
                	}
                	default:
                		break;
                } 
             } 
    	};
    	return handler;
	}   
	
	/**
	 * Drives the code button's lockout: each tick rewrites its label with the seconds left and
	 * keeps it disabled, and onFinish restores the default label and enables it.
	 */
	class TimeCount extends CountDownTimer
	{       
        public TimeCount(long millisInFuture, long countDownInterval)
        {           
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
        }        
        
        @Override       
        public void onFinish() {//计时完毕时触发            
        	btn_code.setText(R.string.get_code);            
        	btn_code.setEnabled(true);  
        }        
        
        @Override      
        public void onTick(long millisUntilFinished){//计时过程显示           
        	// Integer division truncates, so 45500 ms left shows 45 seconds.
        	btn_code.setText("重新获取验证码(" + millisUntilFinished / 1000 + "秒)");           
        	btn_code.setEnabled(false);
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 设置Back键返回
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// When back is true and the error view stands in for the form, the form is set
			// again instead of finishing.
			if(back && verr.getParent() != null)
			{
				setContentView(view);
			}
			else
			{
				finish();
			}
		}
		// No key is consumed here; keys other than Back get no handling from this method.
		return false;
	}
}
