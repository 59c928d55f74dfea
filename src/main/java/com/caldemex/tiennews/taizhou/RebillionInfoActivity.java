/*
 * Shows one rebellion record fetched by its id. onCreate binds the views, creates the handler and
 * only then starts the fetch; that order matters because the worker thread posts to the handler
 * field once parsing succeeds. The worker stores the parsed model in rebillionModel and sends
 * message 0. The handler, on the main thread, fills the text views, loads the avatar and appends
 * one ImageView per image URL to ll_content. If the request returns nothing, ret is not 1, or
 * parsing fails, no message is sent and the views keep their layout contents.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.CircleImageView;
import com.caldemex.tiennews.model.RebillionModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RebillionInfoActivity extends Activity{

	private CircleImageView iv_face;
	private TextView tv_author;
	private TextView tv_addtime;
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout ll_content;
	private RelativeLayout btn_back;

	private Handler handler;
	private RebillionModel rebillionModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rebillioninfo);
		
		initWidget();
		handler=createHandler();
		getData();
		
	}
	
	private Handler createHandler() {
		// Built on the main thread during onCreate, so handleMessage runs on that thread, where
		// views may be changed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The answer may come after the user has left; Glide takes no destroyed activity.
					if (isFinishing())
						break;
					Glide.with(RebillionInfoActivity.this).load(rebillionModel.getFaceurl()).placeholder(R.drawable.u_face).crossFade().into(iv_face);
					tv_author.setText(rebillionModel.getAuthor());
					tv_addtime.setText(rebillionModel.getAddtime());
					tv_title.setText(rebillionModel.getTitle());
					tv_content.setText(rebillionModel.getContent());
					ArrayList<String> UrlList = rebillionModel.getImglist();
					ArrayList<String> imgList = new ArrayList<String>();
					ImageView imageView;
					// Only URLs accepted by Utils.IsImgFilename are shown; the rest are dropped
					// before any view is created.
					for (int i = 0; i < UrlList.size(); i++) {
						if(Utils.IsImgFilename(UrlList.get(i))){
							imgList.add(UrlList.get(i));
						}
					}
					
					for (int i = 0; i < imgList.size(); i++) {
						imageView = new ImageView(RebillionInfoActivity.this);
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						// WRAP_CONTENT in both directions lets each picture take its loaded size,
						// and the views stack in the order the server listed the URLs.
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						Glide.with(RebillionInfoActivity.this).load(imgList.get(i)).placeholder(R.drawable.ic_thumb).crossFade().into(imageView);
						ll_content.addView(imageView);
					}
					
					break;
				default:	
					break;
				
				}
			}
		};
		return handler;
	}
	
	private void initWidget() {
		iv_face = (CircleImageView) findViewById(R.id.iv_face);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_addtime = (TextView) findViewById(R.id.tv_addtime);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		ll_content=(LinearLayout)findViewById(R.id.ll_content);

		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonHttp jsonHttp=new JsonHttp();
				// The id comes from the extra put by the list screen; a missing extra yields 0,
				// which is still sent.
				String result=jsonHttp.GetRebellionInfo("GetRebellionInfo",getIntent().getIntExtra("rebellionId",0));
				if(result!=null&&!"".equals(result)){
					try {
						JSONObject jsonObject=new JSONObject(result);
						if(jsonObject.getInt("ret")==1){
							JSONObject dataObject=jsonObject.getJSONObject("data");
							// The model is set before the message is sent, so the handler finds it
							// filled when it handles message 0.
							rebillionModel=new RebillionModel();
							rebillionModel.setRebillionModel(dataObject);
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
		
	}
	
	

}
