/*
 * Shows one image, whose address arrives as the "image" intent extra, in a pinch-zoom view.
 * onCreate inflates the layout. init then reads the extra, sets up the shared image loader and
 * binds the views. SetImage starts an asynchronous load whose callbacks switch the progress bar
 * and either show the bitmap or toast an error. Tapping the image or its container closes the
 * screen.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.caldemex.tiennews.pinchimageview.PinchImageView;

/**
 * 显示网络图片
 */
public class ShowImgActivity extends Activity{

	/**
	 * Null when the launching intent carried no "image" extra.
	 */
	private String imagePath;
	private LinearLayout ll_img;
	private PinchImageView imageView;
	ProgressBar progressBar;
	/**
	 * The stub, empty-address and failure cases all use the same thumbnail drawable. Results are
	 * cached in memory and on disc, so reopening the same address can skip the download.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb).showImageOnFail(R.drawable.ic_thumb).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();// 设置图片显示选项
	ImageLoader imageLoader = ImageLoader.getInstance(); // 创建图片显示的instance
	/**
	 * The image view and its container share this listener, so a tap on either one closes the
	 * screen.
	 */
	View.OnClickListener onfinishcClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_showwebimage);
		// init must run first, because SetImage reads imagePath and its callbacks use progressBar
		// and imageView, which stay null until init assigns them.
		init();
		SetImage();
	}

	private void SetImage() {
		
		
		// loadImage is given no target view, so onLoadingComplete places the bitmap itself. The
		// callbacks arrive asynchronously after this call returns.
		ImageLoader.getInstance().loadImage(imagePath, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				Log.d("TAG", "onLoadingStarted");
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				String message = null;
				// Each failure type maps to a short text that is both logged and toasted. A type
				// outside these cases leaves message null.
				switch (arg2.getType()) {
				case IO_ERROR:
					message = "Input/Output error";
					break;
				case DECODING_ERROR:
					message = "Image can't be decoded";
					break;
				case NETWORK_DENIED:
					message = "Downloads are denied";
					break;
				case OUT_OF_MEMORY:
					message = "Out Of Memory error";
					break;
				case UNKNOWN:
					message = "Unknown error";
					break;
					default:break;
				}
				Log.d("TAG", message);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ShowImgActivity.this, message, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				Log.d("TAG", "onLoadingComplete");
				// The progress bar is hidden here on success (and on failure above), and the image
				// view is shown only once a bitmap has arrived.
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(arg2);
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				Log.d("TAG", "onLoadingCancelled");
			}
		});
	}

	private void init() {
		imagePath = getIntent().getStringExtra("image");
		// The loader is a process-wide singleton. It is set up here with default settings before
		// any load is requested.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));// 初始化
		ll_img=(LinearLayout)this.findViewById(R.id.ll_img);
		imageView = (PinchImageView) this.findViewById(R.id.show_webimage_imageview);
		imageView.setOnClickListener(onfinishcClickListener);
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		ll_img.setOnClickListener(onfinishcClickListener);
	}
}
