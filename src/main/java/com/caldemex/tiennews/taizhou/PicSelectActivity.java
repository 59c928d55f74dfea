/*
 * Shows the device's gallery images in a three-column grid and lets the user pick several,
 * returning their file paths as a JSON array string in the "imgpaths" extra. A background thread
 * walks the MediaStore images, decodes a thumbnail for each and posts it to a handler on the UI
 * thread. Until a thumbnail arrives, the grid shows a placeholder in its place, since it counts
 * all images from the start. Paths passed in through the same extra come back preselected. Each
 * selected image also appears as a small thumbnail in a horizontal strip, kept in selectImageView
 * by grid position, and the finish button shows how many are picked.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.PicSelectModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PicSelectActivity extends Activity {

	/**
	 * Filled in cursor order by message 2, so an item's index equals its grid position.
	 */
	private ArrayList<SelectImgItem> imgItemList = new ArrayList<PicSelectActivity.SelectImgItem>();
	private Handler handler;
	private GridView mGridView;
	private GridAdapter mGridAdapter;
	/**
	 * picsize is the total image count from the cursor, which the grid reports before all
	 * thumbnails have loaded.
	 */
	private int screenWidth, picsize;
	private LinearLayout selectLayout;
	private HorizontalScrollView pic_scroll;
	/**
	 * Maps a grid position to its thumbnail in the strip; its size is the count shown on the
	 * finish button.
	 */
	private Map<Integer,ImageView> selectImageView = new HashMap<Integer, ImageView>();
	private Button btn_finish; 
	private RelativeLayout btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter and the loader thread are created, since both size bitmaps
		// from screenWidth.
		getScreenWidth();
		setContentView(R.layout.layout_picselect);

		handler = createHandler();
		selectLayout = (LinearLayout) findViewById(R.id.pic_layout);
		pic_scroll = (HorizontalScrollView) findViewById(R.id.pic_scroll);
		btn_finish = (Button) findViewById(R.id.finish);
		btn_finish.setText(" 完成(0) ");
		btn_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The result is returned on the intent that started this screen.
				Intent intent = getIntent();  
				JSONArray jsonArray = new JSONArray();
				// Paths come out in HashMap iteration order, not in the order they were tapped.
				for (Map.Entry<Integer,ImageView> entry : selectImageView.entrySet()){
					jsonArray.put(imgItemList.get(entry.getKey()).getPath());
			    }  
			    intent.putExtra("imgpaths", jsonArray.toString());  
			    setResult(Activity.RESULT_OK, intent);      
			
			    finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		// Each column is a third of the screen width; for example, 1080 px gives 360 px columns.
		mGridView.setColumnWidth(screenWidth * 1 / 3);
		mGridAdapter = new GridAdapter(PicSelectActivity.this);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				ImageView image = (ImageView)view.findViewById(R.id.select);
				// Taps on placeholders, whose items have not loaded yet, are ignored.
				if (position < imgItemList.size()) {
					if (!imgItemList.get(position).isSelect()){
						// A new selection is accepted only while fewer than ten are selected, so
						// taps alone can raise the count to ten at most.
						if (selectImageView.size() > 9) {
							return;
						}
						imgItemList.get(position).setSelect(true);
						image.setVisibility(View.VISIBLE);
						ImageView imageView = new ImageView(PicSelectActivity.this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(PicSelectActivity.this, 46), Utils.dip2px(PicSelectActivity.this, 46));
						lp.setMargins(Utils.dip2px(PicSelectActivity.this, 3), Utils.dip2px(PicSelectActivity.this, 2), Utils.dip2px(PicSelectActivity.this, 3), Utils.dip2px(PicSelectActivity.this, 2));
						imageView.setLayoutParams(lp);
						imageView.setImageBitmap(imgItemList.get(position).getBitmap());
						selectImageView.put(position, imageView);
						selectLayout.addView(imageView);
						btn_finish.setText(" 完成(" + Integer.toString(selectImageView.size()) + ") ");
					}else{
						imgItemList.get(position).setSelect(false);
						// The grid position is the key, so the strip view added for this position
						// is the one removed.
						selectLayout.removeView(selectImageView.get(position));
						selectImageView.remove(position);
						image.setVisibility(View.GONE);
						btn_finish.setText(" 完成(" + Integer.toString(selectImageView.size()) + ") ");
					}
					// Message 0 scrolls the strip to its right end, where the newest thumbnail is;
					// it is posted so that it runs after this tap has been handled.
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}

		});
        
		new Thread(new Runnable() {
			@Override
			public void run() {
				String imgresult = "";
				Intent intent = getIntent();  
				JSONArray jsonArray = new JSONArray();
				if (intent.getExtras() != null && intent.getExtras().containsKey("imgpaths")) {
					imgresult = intent.getExtras().getString("imgpaths");
					if (imgresult == null || "".equals(imgresult)) {
						jsonArray = new JSONArray();
					}
				}
				// The incoming extra uses the same key and JSON form as the result, so passing an
				// earlier result back in restores its choices.
				try {
					if (imgresult == null || "".equals(imgresult)) {
						jsonArray = new JSONArray();
					}else{
						jsonArray = new JSONArray(imgresult);
					}
					
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
							null, null);
					// The grid's count comes from here, before any thumbnail has loaded.
					picsize = cursor.getCount();
					int count = 0;
					while (cursor.moveToNext()) {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// The thumbnail is bounded by 9/30 of the screen width; for example, 1080
						// px gives 324 px, the same size the placeholder is scaled to.
						Bitmap bitmap = Utils.convertToBitmap(path, screenWidth * 9 / 30, screenWidth * 9 / 30);
						SelectImgItem imgItem = new SelectImgItem();
						imgItem.setSelect(false);
						imgItem.setPath(path);
						imgItem.setBitmap(bitmap);
						
						// Each matching path posts message 1 with the image's cursor index, which
						// becomes its imgItemList index. It is sent before this item's message 2,
						// and the handler takes messages in order.
						for (int i = 0; i < jsonArray.length(); i++) {
							if (path.equals(jsonArray.get(i))) {
								imgItem.setSelect(true);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = bitmap;
								msg.arg1 = count;
								handler.sendMessage(msg);
							}
						}
						
						count++;
						// Message 2 adds the image to imgItemList on the UI thread, where the grid
						// and the taps read it, and redraws the grid so thumbnails appear as they
						// load.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imgItem;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
        
		btn_back = (RelativeLayout)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}


	void getScreenWidth(){
		
		Point size = new Point();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		screenWidth = size.x;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler createHandler() {  
	    Handler handler = new Handler()  
	    {  
	        @Override  
	        public void handleMessage(Message msg)   
	        {  
	            super.handleMessage(msg);  
	            
	            switch (msg.what) {
	            case 0:
	            	// After a tap, the strip scrolls to show the latest thumbnail.
	            	pic_scroll.fullScroll(View.FOCUS_RIGHT);
				break;
	            case 1:
					// Preselections skip the ten-item check that taps make, and they mark the
					// strip and the button count only; the item's own flag was already set by the
					// loader.
					int index = msg.arg1;
					ImageView imageView = new ImageView(PicSelectActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(PicSelectActivity.this, 46), Utils.dip2px(PicSelectActivity.this, 46));
					lp.setMargins(Utils.dip2px(PicSelectActivity.this, 3), Utils.dip2px(PicSelectActivity.this, 2), Utils.dip2px(PicSelectActivity.this, 3), Utils.dip2px(PicSelectActivity.this, 2));
					imageView.setLayoutParams(lp);
					imageView.setImageBitmap((Bitmap)msg.obj);
					selectImageView.put(index, imageView);
					selectLayout.addView(imageView);
					btn_finish.setText(" 完成(" + Integer.toString(selectImageView.size()) + ") ");
				break;
			case 2:
					imgItemList.add((SelectImgItem) msg.obj);
					mGridAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
	        }  
	  
	    };  
	    return handler;  
	} 
	
	private class GridAdapter extends BaseAdapter {

		private Context mContext;
		private Bitmap bitmap;

		public GridAdapter(Context ctx) {
			mContext = ctx;
			// The placeholder is scaled to a square of screenWidth * 3 / 10, computed in integers
			// first; for example, 1080 px gives 324 px, so the scale factor is 324.0 divided by
			// the drawable's width or height.
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb); 
			Matrix matrix = new Matrix();
			matrix.postScale((float)(screenWidth * 3 / 10 * 1.0 / bmp.getWidth()), (float)(screenWidth * 3 / 10 * 1.0 / bmp.getHeight()));
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			
		}

		@Override
		public int getCount() {
			// Uses the cursor count rather than the loaded list, so rows for images not yet loaded
			// exist and show the placeholder.
			return picsize;
		}

		@Override
		public Bitmap getItem(int position) {
			return imgItemList.get(position).getBitmap();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicSelectModel item;
			// Recycled cells are reused as PicSelectModel views; only new cells get layout
			// parameters.
			if (convertView == null) {
				item = new PicSelectModel(mContext);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			} else {
				item = (PicSelectModel) convertView;
			}
			// Positions past the loaded items show the shared placeholder, unchecked.
			if (imgItemList.size() <= position) {
				item.setImg(bitmap);
				item.setChecked(false);
			} else {
				item.setImg(getItem(position));
				item.setChecked(imgItemList.get(position).isSelect());
			}
			return item;
		}

	}
	
	/**
	 * One gallery image. isSelect is true exactly while its position is a key in selectImageView.
	 * The thumbnail is held softly, so a gallery of hundreds of images cannot fill the memory; one
	 * that was dropped is decoded again from path.
	 */
	private class SelectImgItem{
		boolean isSelect;
		String path;
		SoftReference<Bitmap> bitmap;
		public String getPath() {
			return path;
		}
		public boolean isSelect() {
			return isSelect;
		}
		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public Bitmap getBitmap() {
			Bitmap bmp = bitmap.get();
			if (bmp == null) {
				bmp = Utils.convertToBitmap(path, screenWidth * 9 / 30, screenWidth * 9 / 30);
				bitmap = new SoftReference<Bitmap>(bmp);
			}
			return bmp;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = new SoftReference<Bitmap>(bitmap);
		}
		
	}
	
}
