/*
 * Runs a screen for composing a report with a title, a body, and attached pictures and videos, and
 * uploads it on a background thread. Picking goes through a popup: pictures come back from
 * PicSelectActivity as a whole JSON array of paths, and videos come from the system picker one
 * path at a time. Both are kept as JSON path strings in imgresult and videoresult. Message 2 on
 * the handler rebuilds the thumbnail strip from those strings, and each close button edits them
 * through imageMap. Submit reads every listed file into two parallel lists and passes them to
 * UploadUtil with the handler, which treats what 1 as success and what 0 as failure.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.ParserConfigurationException;

import m.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.SAXException;

public class BaoliaoActivity extends Activity{

	private LayoutInflater inflater;
	private View rootView;
	/**
	 * All thumbnail, button and strip sizes below are fixed fractions of this height in pixels, so
	 * they scale with the device instead of using layout dimensions.
	 */
	private int screenHeight; 
	private HorizontalScrollView pic_scroll;
	private LinearLayout pic_layout;
	private RelativeLayout btn_user;
	/**
	 * Keyed by a thumbnail's close button, so a click handler can find its record directly from
	 * the clicked view.
	 */
	private Map<ImageView,BaoliaoImage> imageMap;
	private PopupWindow pupupWindow;
	private ImageView add_pic;
	private EditText et_content,et_title;
	/**
	 * imgresult and videoresult each hold a JSON array of file paths, or null or "" when nothing
	 * is attached; nowvideo is the last video path returned by the picker.
	 */
	private String imgresult,nowvideo;
	private Handler handler;
	/**
	 * Parallel lists that are filled just before an upload: entry i of byteContentList is the
	 * content of the file named by entry i of fileNameList.
	 */
	private ArrayList<byte[]> byteContentList = new ArrayList<byte[]>();
	private ArrayList<String> fileNameList = new ArrayList<String>();
	/**
	 * Not cancelable, so the user cannot dismiss it while the upload thread runs; only handler
	 * messages 0 and 1 hide it.
	 */
	private ProgressDialog MyDialog ;
	private String videoresult;
	private RelativeLayout btn_back;
	private Button btn_submit,btn_pic;
	private LinearLayout activity_baoliao;
	private Bitmap picBitmap;
	private SharedPreferences preference;
	/**
	 * Order matters here: the handler is created before any picker result can post to it, and the
	 * popup is built last but before any click on add_pic can show it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = this.getLayoutInflater();
		imageMap = new HashMap<ImageView, BaoliaoImage>();
		rootView = inflater.inflate(R.layout.fragment_baoliao, null);
		screenHeight = Utils.getScreenHeight(this);
		pic_scroll = (HorizontalScrollView) rootView.findViewById(R.id.pic_scroll);
		pic_layout = (LinearLayout) rootView.findViewById(R.id.pic_layout);
		createHandler();
		add_pic = (ImageView) rootView.findViewById(R.id.add_pic);
		et_title = (EditText) rootView.findViewById(R.id.et_title);
		et_content = (EditText) rootView.findViewById(R.id.et_content);
		MyDialog = new ProgressDialog(this);
		MyDialog.setMessage("正在上传爆料信息，请稍候...");
		MyDialog.setIndeterminate(true);
		MyDialog.setCancelable(false);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Disabling the button blocks a second submit while this one is checked or
				// uploading; every exit path below that does not start an upload turns it back on.
				v.setEnabled(false);
				// A missing or empty "userid" in the "User" preferences counts as logged out and
				// offers the login screen instead of submitting.
				SharedPreferences preference = getSharedPreferences("User", MODE_PRIVATE);
				Map<String,?> userMap = preference.getAll();
				String userid = (String) userMap.get("userid");
				if(userid == null || "".equals(userid))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BaoliaoActivity.this);
					builder.setMessage("登录后才能爆料，是否登录？");
					builder.setTitle("提示");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("isOpen", true);
							intent.setClass(BaoliaoActivity.this, UserLoginActivity.class);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					v.setEnabled(true);
					builder.show();
				}
				else
				{
					// Upload form fields; author and phone are always present, sent as "" when the
					// stored nick or phone is missing.
					Map<String,String> map = new HashMap<String, String>();
					if(et_title.getText().toString() != null && !"".equals(et_title.getText().toString()))
					{
						if(et_content.getText().toString() != null && !"".equals(et_content.getText().toString()))
						{
							String nick = (String) userMap.get("nick");
							String phone = (String) userMap.get("Phone");							
							if(nick == null || "".equals(nick))
							{
								map.put("author", "");
							}
							else
							{
								map.put("author", nick);
							}
							if(phone == null || "".equals(phone))
							{
								map.put("phone", "");
							}
							else
							{
								map.put("phone", phone);
							}
							
							map.put("title", et_title.getText().toString());
							map.put("content", et_content.getText().toString());
							if(userid != null && !"".equals(userid))
							{
								map.put("userid", userid);
							}
							
							// Drop files left over from an earlier failed or aborted submit
							byteContentList.clear();
							fileNameList.clear();
							if(imgresult != null && !"".equals(imgresult))
							{
								try
								{
									JSONArray jsonArray = new JSONArray(imgresult);
									for(int i=0;i<jsonArray.length();i++)
									{
										// Each path is read whole into memory. If the array itself
										// fails to parse, the JSONException is swallowed and the
										// upload goes ahead with whatever files were read before
										// it.
										File file=new File(jsonArray.getString(i));
										FileInputStream fin=new FileInputStream(file);

										byte[] buffer = new byte[fin.available()];
										fin.read(buffer);
										byteContentList.add(buffer);					
										fileNameList.add(file.getName());
										fin.close();
									}
								}
								catch(JSONException e)
								{}
								// A picture that is gone or unreadable stops the submit, so the
								// report is never sent without it.
								catch(FileNotFoundException e)
								{
									Toast.makeText(getApplicationContext(),"图片读取失败，请重新选择。", Toast.LENGTH_SHORT).show();
									v.setEnabled(true);
									return;
								}
								catch (IOException e) {
									Toast.makeText(getApplicationContext(),"图片读取失败，请重新选择。", Toast.LENGTH_SHORT).show();
									v.setEnabled(true);
									return;
								}
							}
							if(videoresult != null && !"".equals(videoresult))
							{
								try
								{
									JSONArray jsonarray = new JSONArray(videoresult);
									for(int i=0;i<jsonarray.length();i++)
									{
										// File.length() returns 0 for a missing file, so a missing
										// video passes the size check and fails at the stream
										// below with FileNotFoundException. The limit is
										// 30,000,000 bytes, so a 31,000,000-byte file is refused.
										File file=new File(jsonarray.getString(i));
										// Videos of 30 MB or more are rejected
										if(file.length() < 30000000)
										{
											FileInputStream fin=new FileInputStream(file);								
											byte[] buffer = new byte[fin.available()];
											fin.read(buffer);
											fin.close();
											byteContentList.add(buffer);
											fileNameList.add(file.getName());
										}
										else
										{
											Toast.makeText(getApplicationContext(),"上传的视频大小不能超过30MB", Toast.LENGTH_SHORT).show();
											v.setEnabled(true);
											return;
										}
										
									}
								}
								catch (JSONException e) {
								}
								// Likewise a video that cannot be read.
								catch (FileNotFoundException e) {
									Toast.makeText(getApplicationContext(),"视频读取失败，请重新选择。", Toast.LENGTH_SHORT).show();
									v.setEnabled(true);
									return;
								}
								catch (IOException e) {
									Toast.makeText(getApplicationContext(),"视频读取失败，请重新选择。", Toast.LENGTH_SHORT).show();
									v.setEnabled(true);
									return;
								}
							}
							// The handler is captured here so the upload thread can report back to
							// the UI thread.
							final Handler tmpHandler =  getHandler();
							MyDialog.show();
							new Thread(){
								public void run(){
									try {
										
										// Runs off the UI thread because it sends the whole
										// request. The results it posts reach the handler cases 0
										// and 1.
										UploadUtil.getInstance().toUploadManyFile(byteContentList,"file" ,
								                fileNameList, "http://json-app.example/json.asmx/AddNewsProvider" ,map ,tmpHandler);
									} catch (ParserConfigurationException e) {
										e.printStackTrace();
										// A parser failure is reported as a normal failure, so the
										// dialog closes and the button comes back on.
										tmpHandler.sendEmptyMessage(0);
									} catch (SAXException e) {
										e.printStackTrace();
										tmpHandler.sendEmptyMessage(0);
									}
								}
							}.start();
						}
						else
						{
							Toast.makeText(getApplicationContext(),"请输入内容。", Toast.LENGTH_SHORT).show();
							v.setEnabled(true);
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(),"请输入标题。", Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				}
			}
		});
		
		// pupupWindow is assigned in initPopup at the end of onCreate, before any click can reach
		// this listener.
		add_pic.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pupupWindow.showAtLocation(rootView,
						Gravity.TOP, 0, 0);	
			}
		});
		init();
		btn_user = (RelativeLayout) rootView.findViewById(R.id.btn_user);
		btn_user.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BaoliaoActivity.this, UserHomeActivity.class);
				startActivity(intent);
			}
		});
		setContentView(rootView);
		initPopup();
	}
	 /**
	  * Only RESULT_OK is handled, so a cancelled picker leaves the current attachments unchanged.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if(resultCode== Activity.RESULT_OK) {  
			Message msg = null;
		    if(requestCode == 1)
		    {
		    	if (data != null) {
		    		Bundle bundle = data.getExtras();
		    		// Pictures replace the whole list, because the selector was given the current
		    		// list and returns the full new selection.
		    		imgresult = bundle.getString("imgpaths");
		    		msg=new Message();
					msg.what=2;
					handler.sendMessage(msg);
				}
		    }
		    else if(requestCode == 2)
		    {
		    	// The video's content URI is turned into a file path through the MediaStore DATA
		    	// column, because the upload reads files by path.
		    	Uri selectedVideo = data.getData();
		    	String[] filePathColumn = { MediaStore.Video.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedVideo,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				nowvideo = cursor.getString(columnIndex);
				// Videos are appended, so the list grows with each pick, and picking the same
				// video twice adds it twice. For example, a one-element array becomes a
				// two-element array with the new path last.
				if(videoresult == null || videoresult.equals(""))
				{
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(nowvideo);
					videoresult = jsonArray.toString();				
				}
				else
				{
					try {
						JSONArray jsonArray = new JSONArray(videoresult);
						jsonArray.put(nowvideo);
						videoresult = jsonArray.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				cursor.close();
				msg=new Message();
				msg.what=2;
				handler.sendMessage(msg);
		    }
		  }
		 }
	 /**
	  * Copies a stream fully into a byte array in 1024-byte chunks and closes both streams. For
	  * example, 2500 bytes are read as 1024, 1024 and 452.
	  */
	 public static byte[] readStream(InputStream inStream) throws Exception {
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// len holds how many bytes this read filled, so only that part of the buffer is
			// written.
			while ((len = inStream.read(buffer)) != -1)
			{
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			inStream.close();
			return data;
		}
	 /**
	  * Uses integer arithmetic, multiplying before dividing. With screenHeight 1600, the scroll
	  * strip is 320 tall.
	  */
	 private void init()
	 {
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT, screenHeight*1/5);
			pic_scroll.setLayoutParams(lp);
			// With screenHeight 1600, the add button is 192 by 240 with 45-pixel side margins.
			lp = new LinearLayout.LayoutParams(screenHeight*3/25, screenHeight*3/20);
			lp.setMargins(screenHeight*9/320, 0, screenHeight*9/320, 0);
			add_pic.setLayoutParams(lp);
	 }
	/**
	 * Handles every UI update for this screen, so picker results and upload results are both
	 * applied on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private void createHandler()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				switch(msg.what)
				{
				// After a successful upload, the whole form is reset: text, path lists, file
				// buffers, thumbnails and their map.
				case 1:
					Toast.makeText(BaoliaoActivity.this, "爆料成功", Toast.LENGTH_SHORT).show();
					MyDialog.hide();
					et_title.setText("");
					et_content.setText("");
					imgresult = "";
					videoresult = "";
					byteContentList.clear();
					fileNameList.clear();
					imageMap.clear();
					pic_layout.removeAllViews();
					btn_submit.setEnabled(true);
					break;
				// On failure, the inputs and attachments are kept so the user can submit again.
				case 0:
					Toast.makeText(BaoliaoActivity.this, "爆料失败，请检查您的网络状况。", Toast.LENGTH_SHORT).show();
					MyDialog.hide();
					btn_submit.setEnabled(true);
					break;
				// Rebuilds the strip from scratch. Old views and map entries are cleared first, so
				// the thumbnails always match imgresult and videoresult, with pictures first and
				// videos after.
				case 2:
					pic_layout.removeAllViews();
					imageMap.clear();
					if(imgresult != null && !"".equals(imgresult))
					{
						try {
							// A picture entry that fails to parse ends the loop, and the
							// thumbnails after it are not shown.
							JSONArray jsonArray = new JSONArray(imgresult);
							int pictotal = jsonArray.length();
							for(int i=0;i<pictotal;i++)
							{
								View baoliaoimage = inflater
										.inflate(R.layout.baliao_image, null);
								// Each cell is 4/25 of the height wide and 3/20 tall, so with 1600
								// it is 256 by 240, with 32 pixels of padding on each side.
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										screenHeight * 4 / 25, screenHeight * 3 / 20);
								baoliaoimage.setLayoutParams(lp);
								
								final RelativeLayout rl = (RelativeLayout) baoliaoimage
										.findViewById(R.id.baoliao_image);
								RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
										screenHeight * 4 / 25, screenHeight * 3 / 20);
								rl.setLayoutParams(rlp);
								rl.setPadding(screenHeight * 1 / 50, 0, screenHeight * 1 / 50, 0);
								String path = jsonArray.getString(i);
								Bitmap bitmap = com.caldemex.tiennews.common.Utils.convertToBitmap(path,
										screenHeight*3/25, screenHeight*3/20);
								ImageView imageView = (ImageView) baoliaoimage.findViewById(R.id.iv_image);
								imageView.setImageBitmap(bitmap);
						        rlp = new RelativeLayout.LayoutParams(
										screenHeight * 3 / 25, screenHeight * 3 / 20);
						        imageView.setLayoutParams(rlp);
						        
						        ImageView close = (ImageView) baoliaoimage
										.findViewById(R.id.iv_close);
								rlp = new RelativeLayout.LayoutParams(
										screenHeight * 1 / 27, screenHeight * 1 / 27);
								// The close icon, 1/27 of the height square (59 for 1600), sits in
								// the cell's top-right corner.
								rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								close.setLayoutParams(rlp);
								close.setOnClickListener(new View.OnClickListener() {
									
									
									public void onClick(View v)
									{
										
										// v is the close button itself, the same key used for
										// imageMap.put below.
										pic_layout.removeView(imageMap.get(v).getImage());
										JSONArray jsonArray = new JSONArray();
										imageMap.remove(v);
										Iterator<Entry<ImageView, BaoliaoImage>> it  = imageMap.entrySet()
												.iterator();
										while(it.hasNext())
										{
											Entry<ImageView, BaoliaoImage> entry = it.next();
											// Only pictures, type 1, are written back. Their order
											// comes from HashMap iteration, so it may differ from
											// the order they were picked in.
											if(imageMap.get(entry.getKey()).getType() == 1)
											{
												jsonArray.put(imageMap.get(entry.getKey()).getPath());
											}
										}
										// Only the path string changes here; the strip is not
										// rebuilt until the next message 2.
										imgresult = jsonArray.toString();
									}
								});
								pic_layout.addView(baoliaoimage);
								BaoliaoImage baoliaoImage = new BaoliaoImage();
								baoliaoImage.setImage(baoliaoimage);
								baoliaoImage.setType(1);
								baoliaoImage.setPath(jsonArray.getString(i));
								// Records the cell view, the type (1 for a picture) and the path,
								// so the close handler can remove the view and rebuild the list.
								imageMap.put(close,baoliaoImage);							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(videoresult != null && !"".equals(videoresult))
					{
						try {
							JSONArray jsonArray = new JSONArray(videoresult);
							int videototal = jsonArray.length();
							for(int i=0;i<videototal;i++)
							{
								View baoliaoimage = inflater
										.inflate(R.layout.baliao_image, null);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										screenHeight * 4 / 25, screenHeight * 3 / 20);
								baoliaoimage.setLayoutParams(lp);
								
								final RelativeLayout rl = (RelativeLayout) baoliaoimage
										.findViewById(R.id.baoliao_image);
								RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
										screenHeight * 4 / 25, screenHeight * 3 / 20);
								rl.setLayoutParams(rlp);
								rl.setPadding(screenHeight * 1 / 50, 0, screenHeight * 1 / 50, 0);
								
								// May be null when no frame can be read, which leaves the
								// thumbnail empty.
								Bitmap bitmap = getVideoThumbnail(jsonArray.getString(i));
								ImageView imageView = (ImageView) baoliaoimage.findViewById(R.id.iv_image);
								imageView.setImageBitmap(bitmap);
						        rlp = new RelativeLayout.LayoutParams(
										screenHeight * 3 / 25, screenHeight * 3 / 20);
						        imageView.setLayoutParams(rlp);
						        
						        ImageView close = (ImageView) baoliaoimage
										.findViewById(R.id.iv_close);
								rlp = new RelativeLayout.LayoutParams(
										screenHeight * 1 / 27, screenHeight * 1 / 27);
								rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
								close.setLayoutParams(rlp);
								close.setOnClickListener(new View.OnClickListener() {
									
									
									public void onClick(View v)
									{
										
										pic_layout.removeView(imageMap.get(v)
												.getImage());
										JSONArray jsonArray = new JSONArray();
										imageMap.remove(v);
										Iterator<Entry<ImageView, BaoliaoImage>> it  = imageMap.entrySet()
												.iterator();
										while(it.hasNext())
										{
											Entry<ImageView, BaoliaoImage> entry = it.next();
											// Same rebuild as for pictures, but keeps only type 2,
											// the videos, and writes to videoresult.
											if(imageMap.get(entry.getKey()).getType() == 2)
											{
												jsonArray.put(imageMap.get(entry.getKey()).getPath());
											}
										}
										videoresult = jsonArray.toString();
									}
								});
								pic_layout.addView(baoliaoimage);
								BaoliaoImage baoliaoImage = new BaoliaoImage();
								baoliaoImage.setImage(baoliaoimage);
								baoliaoImage.setType(2);
								baoliaoImage.setPath(jsonArray.getString(i));
								imageMap.put(close,baoliaoImage);							
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
					pic_scroll.setVisibility(View.VISIBLE);	
					// Scrolling is posted as a separate message, so it runs in a later turn of the
					// message loop, after the views added here.
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
					break;
				// Shows the right end of the strip, where the newest thumbnails and the add button
				// are.
				case 3:
					pic_scroll.fullScroll(View.FOCUS_RIGHT);
					break;
				}
			}
		};
	}

	public Handler getHandler() {
		return handler;
	}
	/**
	 * Builds the full-screen chooser once. Picture and video requests use request codes 1 and 2,
	 * which onActivityResult tells apart.
	 */
	private void initPopup() {
		final View view = inflater.inflate(R.layout.alert_baoliaophoto, null);
		pupupWindow = new PopupWindow(view);
		 RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
		 
		 Button bt1 = (Button) view
				.findViewById(R.id.photo);
		 Button bt2 =  (Button) view
				.findViewById(R.id.video);
		Button bt3 = (Button) view
		.findViewById(R.id.cancel);
		// The popup fills the screen, so a tap on its background parent, handled below, closes it.
		pupupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pupupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		
		parent.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pupupWindow.dismiss();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				// The current picture list is passed in, so the selector receives the existing
				// selection.
				intent.putExtra("imgpaths", imgresult);
				intent.setClass(BaoliaoActivity.this, PicSelectActivity.class);
				BaoliaoActivity.this.startActivityForResult(intent, 1);
				pupupWindow.dismiss();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Uses the system picker on external video media, whose result is resolved to a
				// path in onActivityResult.
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				BaoliaoActivity.this.startActivityForResult(i, 2);
				pupupWindow.dismiss();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pupupWindow.dismiss();
			}
		});
	}
	/**
	 * One thumbnail in the strip: its cell view, its file path, and its type, 1 for a picture or 2
	 * for a video.
	 */
	private class BaoliaoImage {
		String path;
		View image;
		int type; 
		public View getImage() {
			return image;
		}

		public void setImage(View image) {
			this.image = image;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * Returns one frame of the video at filePath, or null if the source cannot be set or the frame
	 * cannot be read.
	 */
	private Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// With no time given, the retriever chooses the frame itself.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// Release runs in finally so the retriever is freed on success and on failure; its
				// own errors are only logged.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
