/*
 * Lets the user pick an image and uploads it as their profile photo. On success it stores the new
 * photo URL and shows the image. onCreate closes the screen straight away when there is no
 * network. Otherwise it shows the stored photo and wires the upload button to a system image
 * chooser. onActivityResult reads the chosen image both as raw bytes and as a Bitmap. It starts
 * the upload on a worker thread and shows a progress dialog that cannot be cancelled. The Handler
 * made in onCreate gets the outcome back on the UI thread. It uses faceBitmap and preference, both
 * set earlier in the flow.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.common.ImageLoader;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.UploadUtil;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class UserChangeFaceActivity extends Activity {
	private LayoutInflater inflater;
	private View view, verr;
	/**
	 * Checked once in onCreate only; a connection lost later is not detected here.
	 */
	private Boolean isConnection = false;
	private NetworkDetector cd;
	/**
	 * Set in onActivityResult and read by the handler. It lets the new photo be cached under its
	 * returned URL without downloading it again.
	 */
	private Bitmap faceBitmap;
	private Handler handler;
	ProgressDialog MyDialog;
	private SharedPreferences preference;
	private Button btn_uploadface;
	private CircleImageView iv_face;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler() with no arguments binds to the current thread's looper. Creating it in
		// onCreate makes handleMessage run on the UI thread, where the views can be changed.
		handler = createHandler();
		inflater = getLayoutInflater();
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		inflater = getLayoutInflater();
		// On this path preference, MyDialog and iv_face are never set.
		if (!isConnection) {
			Toast.makeText(this, getString(R.string.not_connect),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			MyDialog = new ProgressDialog(UserChangeFaceActivity.this);
			view = inflater.inflate(R.layout.layout_userchangeface, null);
			setContentView(view);
			iv_face = (CircleImageView) findViewById(R.id.user_face);
			preference = getSharedPreferences("User", MODE_PRIVATE);
			Map<String, ?> userMap = preference.getAll();
			// The placeholder shows until ImageLoader fills the view, and stays when no faceurl is
			// stored.
			iv_face.setImageResource(R.drawable.userhome_head);
			if (userMap != null) {
				String faceUrl = (String) userMap.get("faceurl");
				if (faceUrl != null && !"".equals(faceUrl)) {
					ImageLoader il = new ImageLoader(this);
					il.disPlayImage(faceUrl, iv_face);
				}
			}
			btn_uploadface = (Button) findViewById(R.id.btn_uploadface);
			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);

			btn_uploadface.setOnClickListener(mUploadFace);
			btn_back.setOnClickListener(mGoBack);
		}
	}

	private View.OnClickListener mGoBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mUploadFace = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				Intent chooserintent = Intent.createChooser(intent, "选择图片");
				// Request code 1 is sent, but onActivityResult does not check it.
				startActivityForResult(chooserintent, 1);
			} catch (ActivityNotFoundException e) {
			}
		}
	};

	private Handler getHandler() {
		return handler;
	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// what 1 carries the server's JSON reply under "result". what 0 carries a failure
				// message to show as it is.
				switch (msg.what) {
				case 1:
					Bundle bdl = msg.getData();
					if (bdl != null) {
						String result = bdl.getString("result");
						if (!"".equals(result) && result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// ret 1 means success. 2 and 3 each show their own toast. Any
								// other value only hides the dialog.
								int ret = jsonObject.getInt("ret");
								if (1 == ret) {
									String faceurl = jsonObject
											.getString("faceurl");
									// Every stored entry is taken, faceurl is replaced, and the
									// map is written back through Utils.updatePreferences.
									Map hashMap = preference
											.getAll();
									hashMap.put("faceurl", faceurl);
									Utils.updatePreferences(preference, hashMap);

									ImageLoader imageLoader = new ImageLoader(
											UserChangeFaceActivity.this);
									if (faceurl != null
											&& !"".equals(faceurl)) {
										// The file cache is cleared first; then the bitmap already
										// in memory is stored under the new URL and shown.
										imageLoader.clearFileCache();
										imageLoader.putImage(faceurl,
												faceBitmap);
										imageLoader.disPlayImage(faceurl,
												iv_face);
									} else {
										// Success with an empty faceurl falls back to the default
										// face image.
										iv_face.setImageResource(R.drawable.u_face);
									}

								} else if (2 == ret) {
									Toast.makeText(
											UserChangeFaceActivity.this,
											getString(R.string.user_usernotexists),
											Toast.LENGTH_SHORT).show();
								} else if (3 == ret) {
									Toast.makeText(
											UserChangeFaceActivity.this,
											getString(R.string.user_notpickpic),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// Also an empty answer ends the upload's dialog.
					MyDialog.hide();
					break;
				// Failure path: resets the photo to the default and shows the message sent by the
				// upload thread.
				case 0:
					iv_face.setImageResource(R.drawable.u_face);
					String info = msg.getData().getString("result");
					Toast.makeText(UserChangeFaceActivity.this, info,
							Toast.LENGTH_SHORT).show();
					MyDialog.hide();
					break;
				}
			}
		};

		return handler;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser returns without uploading or showing the dialog.
		if (resultCode != RESULT_OK)
			return;

		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			try {
				// The raw bytes are what gets uploaded; the Bitmap is decoded separately only for
				// the image cache after success.
				final byte[] mContent = readStream(getContentResolver()
						.openInputStream(mImageCaptureUri));
				faceBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), mImageCaptureUri);

				// The user id is used both as the form field and as the uploaded file name, for
				// example "15.png".
				final String userid = (String) preference.getAll()
						.get("userid");

				final Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userid);

				final Handler tmpHandler = getHandler();
				// upload off the UI thread; the result comes back through tmpHandler
				new Thread() {
					@Override
					public void run() {
						try {
							// The handler is passed in so the upload can report its result back to
							// the UI thread.
							UploadUtil.getInstance().toUploadFile(mContent,
									"face", userid + ".png",
									"http://json-app.news.example/json.asmx/UserFace", map,
									tmpHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							// Message.obtain with what 0 routes this to the handler's failure
							// branch.
							Message msg = Message.obtain(tmpHandler, 0);
							msg.getData().putString("result", "上传失败，请检查您的网络状况！");
							msg.sendToTarget();
						} catch (SAXException e) {
							// An answer that is no XML, e.g. a network's login page
							e.printStackTrace();
							Message msg = Message.obtain(tmpHandler, 0);
							msg.getData().putString("result", "上传失败，请检查您的网络状况！");
							msg.sendToTarget();
						}
					}
				}.start();

				// The dialog is shown after the thread starts, and only the handler hides it.
				MyDialog.setMessage("头像上传中，请稍候...");
				MyDialog.setIndeterminate(true);
				MyDialog.setCancelable(false);
				MyDialog.show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the whole stream into memory in 1024-byte chunks and closes both streams. An empty
	 * stream gives a zero-length array.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// read returns -1 only at end of stream, so short reads are simply appended until then.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}
}
