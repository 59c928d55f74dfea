/*
 * Fills a grid with service icons from a list of ServiceModel items, one item_service_gridview
 * cell per entry. Each icon is loaded through the shared ImageLoader singleton, which the
 * constructor configures with defaults, and shows a transparent placeholder until it loads.
 * AnimateFirstDisplayListener fades a URL in only the first time it loads. Cells are square at one
 * fifth of the window width, and a tap on an icon is reported to the registered listener with its
 * position.
 */
package com.caldemex.tiennews.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.ServiceModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能服务的Adapter
 */
public class ServiceGridViewAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list, kept by reference, so later changes to
	 * that list are what getCount and getView see.
	 */
	private ArrayList<ServiceModel> serviceList = new ArrayList<ServiceModel>();

	private Context context;

	public class HolderView {

		private ImageView iv_item;

	}

	public ServiceGridViewAdapter(Context context, ArrayList<ServiceModel> serviceList) {
		this.context = context;
		this.serviceList = serviceList;
		// The imageLoader field is declared below but gets its value from its initializer before
		// this body runs. So init here acts on the same singleton that getView uses.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this.context);
		imageLoader.init(configuration);
	}

	public int getCount() {
		return serviceList.size();
	}

	public ServiceModel getItem(int arg0) {
		return serviceList.get(arg0);
	}

	public long getItemId(int arg0) {
		// Ids come from each model's service id rather than its position, so they stay tied to the
		// item if the list is reordered.
		return serviceList.get(arg0).getServiceId();
	}

	public View getView(final int position, View currentView, ViewGroup arg2) {
		HolderView holderView = null;
		if (currentView == null) {
			holderView = new HolderView();
			currentView = LayoutInflater.from(context).inflate(R.layout.item_service_gridview, null);
			holderView.iv_item = (ImageView) currentView.findViewById(R.id.iv_item);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}
		final int pos = position;
		// Transparent placeholders leave a cell blank while loading, for an empty URI and after a
		// failure.
		ImageLoader.getInstance().displayImage(serviceList.get(position).getServiceUrl(), holderView.iv_item, options, animateFirstListener);

		// Makes square cells of one fifth of the window width, for example 216 × 216 px for a 1080
		// px window. The context must be an Activity for this cast, and the LinearLayout params
		// require the icon's parent to be a LinearLayout.
		holderView.iv_item.setLayoutParams(new LinearLayout.LayoutParams(Utils.getWindowsWidth((Activity) context) / 5, Utils.getWindowsWidth((Activity) context) / 5));
		// A new handler is set on each bind, so the captured pos matches the current item. The
		// tap-time check makes a handler do nothing if the listener is cleared later.
		if (mListener != null) {
			holderView.iv_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(v, pos);
					}

				}
			});
		}
		return currentView;
	}

	private onItemClickListener mListener = null;

	public static interface onItemClickListener {
		// ItemClickListener格式
		void onItemClick(View v, int position);
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.mListener = listener;
	}

	DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.transparent).showImageForEmptyUri(R.drawable.transparent)
			.showImageOnFail(R.drawable.transparent).cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A separate static list from the one in NewsThumbAdapter, shared by all grid adapters.
		 * URIs are only added, so each icon fades in once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// With SimpleBitmapDisplayer in the options, this 500 ms fade is the only
					// animation an icon gets.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
