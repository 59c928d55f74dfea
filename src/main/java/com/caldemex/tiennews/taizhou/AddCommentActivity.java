/*
 * Lets a signed-in user write a comment on a news item and send it. A TextWatcher posts the
 * current length to the handler, which displays it. The submit listener checks the text and the
 * stored user ID, then either offers the login screen or sends the comment on a worker thread. The
 * worker reports success as message 2, which closes the screen, or failure as message 3, which
 * keeps the text so it can be sent again.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends Activity {
	private LayoutInflater inflater;//视图解释器
	private View rootView;//视图
	private EditText et_comment_content;//内容
	private TextView tv_commentsize;
	private TextView add_comment;//提交按钮
	private RelativeLayout btn_back;
	//网络连接属性
	private Boolean isConnection = false;
	private NetworkDetector cd;   //创建NetworkDetector对象
	//消息处理
	private Handler handler = null;
	//启动时初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflater=this.getLayoutInflater();
		super.onCreate(savedInstanceState);		
		//检查网络连接
		cd = new NetworkDetector(this);
		//检测网络连接状态
		isConnection = cd.isConnectingToInternet();
		//判断网络
		if(isConnection){
			// Views are built only when a connection is found; otherwise the screen shows a toast
			// and finishes with no content.
			rootView = inflater.inflate(R.layout.layout_addcomment,null);
			//获取输入框
			et_comment_content = (EditText)rootView.findViewById(R.id.et_comment_content);
			//设置textchanged事件
			et_comment_content.addTextChangedListener(mTextWatcher);
			//返回按钮
			btn_back = (RelativeLayout) rootView.findViewById(R.id.btn_back);
			//绑定返回按钮方法
			btn_back.setOnClickListener(mGoback);
			
			//初始化字符长度
			tv_commentsize = (TextView) rootView.findViewById(R.id.tv_commentsize); 
			//提交评论
			add_comment = (TextView) rootView.findViewById(R.id.add_comment); 
			//绑定提交方法
			add_comment.setOnClickListener(mAddComment);
			this.setContentView(rootView);
		}else{
			//提示
			Toast toast = Toast.makeText(AddCommentActivity.this, getString(R.string.not_connect), Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}
	//获取内容长度监听类
	TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;//监听前的文本  
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        // The message carries the full current length, not the change, so the counter stays right
        // after deletions and pastes.
        public void afterTextChanged(Editable s) {
			Message msg = new Message();  
			msg.what = 1; 
			msg.arg1=et_comment_content.getText().length();
			getHandler().sendMessage(msg);
        }
    };
    //提交评论事件，判断用户登陆状态等
    View.OnClickListener mAddComment=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			//传递新闻的id
			final int newId = getIntent().getIntExtra("newsId", 0);
			//获取用户的id，和其他账号相关信息
			SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
			// The user ID is read as a String from the private User preferences; a missing or
			// empty value counts as signed out.
			Map<String, ?> user = preference.getAll();
			final	String	userid=(String)user.get("userid");//获取用户信息
			final String content=et_comment_content.getText().toString();
			//对输入框进行有效性验证，必须有内容，否则提示
			if(content==null||content.trim().length()==0){
				Toast toast = Toast.makeText(AddCommentActivity.this, "请输入评论内容！", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			//判断用户是否登陆
			if (userid==null||"".equals(userid)) {
				//未登陆弹出提示，跳转登陆界面
				AlertDialog.Builder builder = new AlertDialog.Builder(AddCommentActivity.this); 
				builder.setMessage("登录后才能收藏，是否登录？");
				builder.setTitle("提示"); 
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//打开登陆界面
						Intent intent = new Intent();
						// This screen is not finished here, so it is still there with its text
						// when the user comes back.
						intent.putExtra("isOpen", true);
						intent.setClass(AddCommentActivity.this, UserLoginActivity.class);
						startActivity(intent);
					}});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}}); 
				builder.show();
			} else {
				//提交评论数据到服务器
				final String ip = Utils.getLocalHostIp();
				//登陆后执行添加评论
				Thread th = new Thread(){
					public void run(){
						// The stored user ID is parsed to an int for the request; newsId, content
						// and ip are the values captured when the button was clicked.
						JsonHttp jsonhttp = new JsonHttp();
						// 与服务器交互
						String result = jsonhttp.AddComment("AddComment",newId,Integer.parseInt(userid),content,ip);
						//检查返回数据
						if (result == null || "".equals(result)) {
							getHandler().sendEmptyMessage(3);
							return;
						}
						// Only a ret of 1 counts as success; any other ret, an empty reply or
						// unparsable JSON all become message 3.
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ret = jsonObject.getInt("ret");
							if (1 == ret) {
								Message msg = new Message();  
								msg.what = 2; 
								getHandler().sendMessage(msg);
							} else {
								getHandler().sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getHandler().sendEmptyMessage(3);
						}
					}
				};
				th.start();
			}
		}
    };
    //返回键事件
    View.OnClickListener mGoback=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			finish();
		}	
    };
    //消息处理
  	@SuppressLint("HandlerLeak")
  	private Handler createHandler() {
  		Handler handler = new Handler() {
  			public void handleMessage(Message msg) {
  				super.handleMessage(msg);
  				switch (msg.what) {
				case 1:
					//更新输入长度值
					tv_commentsize.setText(Integer.toString(msg.arg1));
					break;
				//提交成功
				case 2:
					//提示用户
					Toast toast = Toast.makeText(AddCommentActivity.this, "您的评论提交成功，审核通过后才能显示，请耐心等待！", Toast.LENGTH_SHORT);
					toast.show();
					// The screen closes only on success.
					AddCommentActivity.this.finish();
					break;
				//提交失败：页面和内容都留着，可以再提交
				case 3:
					Toast.makeText(AddCommentActivity.this, "评论提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
  				}
  			}
  		};
  		return handler;
  	}
  	//获取handler属性
  	public Handler getHandler() {
  		// Created on the first call and cached. Typing makes that call from the main thread
  		// through the text watcher before any submission can pass the empty-content check, so the
  		// handler is bound to the main looper.
  		if (handler == null) {
  			handler = createHandler();
  		} 	
  		return handler;
  	}
}
