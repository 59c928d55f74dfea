/*
 * Binds a list of NewsThumbModel items to news rows in an Android list and picks a layout for each
 * item from its type id: one thumbnail, a row of three thumbnails, text only, or a single wide
 * banner picture. getView inflates item_newsthumb only when no recycled view is given. At that
 * point it sizes the picture views from the width passed to setScreenWidth and keeps the looked-up
 * views in a ThumbViewHolder stored as the view's tag. Pictures come from the shared ImageLoader
 * singleton with a placeholder drawable, and AnimateFirstDisplayListener fades each URL in only
 * the first time it loads. Taps on the left and right parts of a row go to the registered
 * listeners together with the row position.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caldemex.tiennews.common.AsyncTaskListener;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsThumbAdapter extends BaseAdapter {

	/**
	 * Screen width in pixels. It is read only when a row is first inflated, so setScreenWidth must
	 * run before the list shows its first rows, or the pictures are sized from 0.
	 */
	private int screenWidth;

	private int m_tags;

	private Context m_context;

	private boolean m_connected;

	private List<NewsThumbModel> m_newsItemList;

	private LayoutInflater m_layoutInflater;

	private int mRightWidth;

	private AsyncTaskListener callBack;

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares it. URIs are only added, so a given image fades
		 * in once per process, and later loads, even into new views, appear at once. The
		 * synchronized wrapper guards contains and add one call at a time.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only a real bitmap triggers the fade. With null nothing is recorded, so a later
			// successful load of the same URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The options use SimpleBitmapDisplayer, so this 500 ms fade is the only
					// animation a picture gets.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Every picture view shows ic_thumb while loading, when the URI is empty and when loading
	 * fails. Results are cached in memory and on disk, so scrolling back reuses them.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_thumb).showImageForEmptyUri(R.drawable.ic_thumb).showImageOnFail(R.drawable.ic_thumb)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public NewsThumbAdapter(Context context, boolean connected, List<NewsThumbModel> data) {
		this.m_context = context;
		this.m_connected = connected;
		this.m_newsItemList = data;
		this.m_layoutInflater = LayoutInflater.from(context);
	}

	public NewsThumbAdapter(Context context, boolean connected, List<NewsThumbModel> data, int rightWidth) {
		this.m_context = context;
		this.m_connected = connected;
		this.m_newsItemList = data;
		this.m_layoutInflater = LayoutInflater.from(context);
		this.mRightWidth =  rightWidth;
	}

	public void setCallBack(AsyncTaskListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * Calls postExec on the listener given to setCallBack. callBack starts out null, so
	 * setCallBack must be called before this.
	 */
	public void doSth() {
		callBack.postExec();
	}

	@Override
	public int getCount() {
		return m_newsItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_newsItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes when items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbViewHolder viewHolder = null;
		final int pos = position;
		// The shared singleton is given a default configuration before any displayImage call below
		// on this row.
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(m_context);
		imageLoader.init(configuration);
		// Only a fresh inflation looks up and sizes the child views. A recycled view reuses the
		// holder from its tag and keeps the sizes it was given then.
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(R.layout.item_newsthumb, null);
			viewHolder = new ThumbViewHolder();
			viewHolder.m_picurl = (ImageView) convertView.findViewById(R.id.thumb_pic);
			viewHolder.m_picurl1 = (ImageView) convertView.findViewById(R.id.thumb_pic1);
			viewHolder.m_picurl2 = (ImageView) convertView.findViewById(R.id.thumb_pic2);
			viewHolder.m_picurl3 = (ImageView) convertView.findViewById(R.id.thumb_pic3);
			viewHolder.m_bigpic = (ImageView) convertView.findViewById(R.id.big_pic);
			viewHolder.rl_thumb = (RelativeLayout) convertView.findViewById(R.id.rl_thumb);
			ViewGroup.LayoutParams bigparams = viewHolder.m_bigpic.getLayoutParams();
			// The banner spans the full width at a 5:2 ratio. For example, 1080 px wide gives 1080
			// × 2 / 5 = 432 px tall.
			bigparams.height = screenWidth*2/5;
			bigparams.width = screenWidth;
			viewHolder.m_bigpic.setLayoutParams(bigparams);
			ViewGroup.LayoutParams params = viewHolder.m_picurl1.getLayoutParams();
			// The three small pictures share the width left after a 30-dip inset. Each takes 14/45
			// of it and the middle one gets 1/30 on each side, so 3 × 14/45 + 2 × 1/30 = 1. With
			// 990 px left, each is 308 px wide and 990 × 56 / 270 = 205 px tall after integer
			// division, about 3:2, with 33 px margins: 3 × 308 + 2 × 33 = 990.
			params.height = (screenWidth - Utils.dip2px(m_context, 30))*56/270;
			params.width = (screenWidth - Utils.dip2px(m_context, 30))*14/45;
			viewHolder.m_picurl1.setLayoutParams(params);
			// m_picurl2 gets new LinearLayout params instead of its existing ones so that margins
			// can be set. This requires its parent to be a LinearLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((screenWidth - Utils.dip2px(m_context, 30))*14/45, (screenWidth - Utils.dip2px(m_context, 30))*56/270);
		    lp.setMargins((screenWidth - Utils.dip2px(m_context, 30))*1/30, 0, (screenWidth - Utils.dip2px(m_context, 30))*1/30, 0);
			viewHolder.m_picurl2.setLayoutParams(lp);
			ViewGroup.LayoutParams params3 = viewHolder.m_picurl3.getLayoutParams();
			params3.height = (screenWidth - Utils.dip2px(m_context, 30))*56/270;
			params3.width = (screenWidth - Utils.dip2px(m_context, 30))*14/45;
			viewHolder.m_picurl3.setLayoutParams(params3);
			viewHolder.m_title = (TextView) convertView.findViewById(R.id.thumb_title);
			viewHolder.m_label = (ImageView) convertView.findViewById(R.id.thumb_label);
			viewHolder.tv_addtime = (TextView) convertView.findViewById(R.id.thumb_addtime);
			viewHolder.rl_tips = (RelativeLayout) convertView.findViewById(R.id.rl_tips);
			viewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			viewHolder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}
		// The label shows only for a positive topic id. A null topic id hides it, just as zero
		// does.
		if (m_newsItemList.get(position).getTopicid() != null && m_newsItemList.get(position).getTopicid() > 0) {
			viewHolder.m_label.setVisibility(View.VISIBLE);
		} else {
			viewHolder.m_label.setVisibility(View.GONE);
		}
		// a recycled big-picture row may have hidden these views
		viewHolder.rl_thumb.setVisibility(View.VISIBLE);
		viewHolder.tv_addtime.setVisibility(View.VISIBLE);
		// Each branch sets the visibility of every picture view, because a recycled row may come
		// from any other type. A type id other than 0, 1, 2 or 3 matches no branch, so the text,
		// pictures and tips stay as the recycled view left them.
		if (1 == m_newsItemList.get(position).getTypeid()) {
			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl1.setVisibility(ImageView.GONE);
			viewHolder.m_picurl2.setVisibility(ImageView.GONE);
			viewHolder.m_picurl3.setVisibility(ImageView.GONE);
			viewHolder.m_picurl.setVisibility(ImageView.VISIBLE);
			viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
			viewHolder.tv_addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
			// Types 1 and 3 give the tips area 5 dip of left and top padding. The text-only type
			// uses 3 dip left and 15 dip top.
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 5), Utils.dip2px(m_context, 5), 0, 0);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			imageLoader.displayImage(m_newsItemList.get(pos).getPicUrl(), viewHolder.m_picurl, options, animateFirstListener);
		} else if (3 == m_newsItemList.get(position).getTypeid()) {
			viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl.setVisibility(ImageView.GONE);
			viewHolder.m_picurl1.setVisibility(ImageView.VISIBLE);
			viewHolder.m_picurl2.setVisibility(ImageView.VISIBLE);
			viewHolder.m_picurl3.setVisibility(ImageView.VISIBLE);
			viewHolder.tv_addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 5), Utils.dip2px(m_context, 5), 0, 0);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			// The three URLs go to the three views in order. Any empty URL shows the ic_thumb
			// placeholder in that slot.
			imageLoader.displayImage(m_newsItemList.get(pos).getPicUrl(), viewHolder.m_picurl1, options, animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getPicUrl2(), viewHolder.m_picurl2, options, animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getPicUrl3(), viewHolder.m_picurl3, options, animateFirstListener);
		} else if (m_newsItemList.get(position).getTypeid() == 0) {
			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl1.setVisibility(ImageView.GONE);
			viewHolder.m_picurl2.setVisibility(ImageView.GONE);
			viewHolder.m_picurl3.setVisibility(ImageView.GONE);
			viewHolder.m_picurl.setVisibility(ImageView.GONE);
			viewHolder.tv_addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 3), Utils.dip2px(m_context, 15), 0, 0);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
		} else if (2 == m_newsItemList.get(position).getTypeid()) {
			// Type 2 shows only the banner and hides the title, time, tips and thumbnail area. The
			// unconditional block above re-shows rl_thumb and the time when the view is later
			// bound to another type.
			viewHolder.m_bigpic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(m_newsItemList.get(pos).getPicUrl(), viewHolder.m_bigpic, options, animateFirstListener);
			viewHolder.m_picurl1.setVisibility(ImageView.GONE);
			viewHolder.m_picurl2.setVisibility(ImageView.GONE);
			viewHolder.m_picurl3.setVisibility(ImageView.GONE);
			viewHolder.m_picurl.setVisibility(ImageView.GONE);
			viewHolder.rl_tips.setVisibility(View.GONE);
			viewHolder.tv_addtime.setVisibility(View.GONE);
			viewHolder.m_title.setVisibility(View.GONE);
			viewHolder.rl_thumb.setVisibility(View.GONE);
		}
		
		// Each is attached only if its listener is set at bind time, and replaced on every bind, so a
		// recycled row reports its current position. The inner check covers a listener set to null
		// later.
		if (mLeftListener != null) {
			viewHolder.item_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mLeftListener != null) {
						mLeftListener.onLeftItemClick(v, pos);
					}
				}
			});
		}
		if (mRightListener != null) {
			viewHolder.item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mRightListener != null) {
						mRightListener.onRightItemClick(v, pos);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Views found once per inflated row and kept in its tag, so rebinding needs no findViewById.
	 */
	private class ThumbViewHolder {
		ImageView m_picurl;
		ImageView m_picurl1;
		ImageView m_picurl2;
		ImageView m_picurl3;
		ImageView m_bigpic;
		TextView m_title;
		TextView tv_addtime;
		ImageView m_label;
		RelativeLayout rl_thumb;
		RelativeLayout rl_tips;
		RelativeLayout item_left;
		RelativeLayout item_right;

	}
	
	/**
	 * Set through the public setters below. While a listener is null, bound rows get no new click
	 * handler for that part.
	 */
	private onRightItemClickListener mRightListener = null;  
	private onLeftItemClickListener mLeftListener = null;
    
    public static interface onRightItemClickListener {  
        //ItemClickListener格式  
        void onRightItemClick(View v, int position);  
    } 
    
    public static interface onLeftItemClickListener {  
        //ItemClickListener格式  
        void onLeftItemClick(View v, int position);  
    } 

    public void setOnRightItemClickListener(onRightItemClickListener listener) {  
        this.mRightListener = listener;  
    }
    
    public void setOnLeftItemClickListener(onLeftItemClickListener listener) {  
        this.mLeftListener = listener;  
    }
    

	/**
	 * Must be set before rows are first inflated. Changing it later does not resize views already
	 * created, because sizing happens only on inflation.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
}
