/*
 * Binds a list of NewsThumbModel items to rows of one shared layout and switches each row between
 * five looks. Special items show only a title; otherwise type 1 shows one side thumbnail, type 3
 * three thumbnails in a row, type 0 text with a label and relative time, and type 2 one wide
 * picture. Rows are inflated once, sized from the width given to setScreenWidth, and reused
 * through a ThumbViewHolder kept in the view's tag. Pictures load asynchronously through the
 * Universal Image Loader singleton, and each URI fades in only on its first successful load. Taps
 * on a row's left pane go, with the row position, to the listener from setOnLeftItemClickListener.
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

public class SpecialThumbAdapter extends BaseAdapter {

	private int m_tags;
	private List<NewsThumbModel> m_newsItemList;
	private LayoutInflater m_layoutInflater;
	private Context m_context;
	private boolean m_connected;
	/**
	 * Pixel width used to size the pictures. It stays 0 until setScreenWidth is called and is read
	 * only when a row is first inflated, so it must be set before the list first draws.
	 */
	private int screenWidth;
	private AsyncTaskListener callBack;
	public void setCallBack(AsyncTaskListener callBack){
		this.callBack=callBack;
	}
	/**
	 * Forwards to postExec on the listener from setCallBack; with no listener set it throws
	 * NullPointerException.
	 */
	public void doSth(){
		callBack.postExec();
	}
	
	/**
	 * The list is held by reference, so getCount and getView see later edits to it once
	 * notifyDataSetChanged is called.
	 */
	public SpecialThumbAdapter(Context context, boolean connected,
			List<NewsThumbModel> data) {
		m_context = context;
		m_connected = connected;
		m_newsItemList = data;
		m_layoutInflater = LayoutInflater.from(context);
	}
    private int mRightWidth ;
	/**
	 * Same as the three-argument constructor, but it also stores the right-pane width in pixels.
	 */
	public SpecialThumbAdapter(Context context, boolean connected,
			List<NewsThumbModel> data,int mRightWidth) {
		m_context = context;
		m_connected = connected;
		m_newsItemList = data;
		m_layoutInflater = LayoutInflater.from(context);
		this.mRightWidth=mRightWidth;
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
		// The id is just the position, so ids change when items are inserted or removed ahead of a
		// row.
		return position;
	}

	/**
	 * Each load shows ic_thumb while loading, for an empty URI and on failure, and caches in
	 * memory and on disk. SimpleBitmapDisplayer sets the bitmap without animation, so any fade
	 * comes only from animateFirstListener.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb)
			.showImageOnFail(R.drawable.ic_thumb).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();

	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos=position;
		ThumbViewHolder viewHolder = null;
		// The loader singleton must be initialised before the displayImage calls below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(m_context));
		// Views are looked up and sized only here, when a row is first inflated. A recycled row
		// keeps the sizes it got then, even if setScreenWidth changes later.
		if (null == convertView) {
			convertView = m_layoutInflater
					.inflate(R.layout.item_newsthumb, null);
			viewHolder = new ThumbViewHolder();
			viewHolder.m_picurl = (ImageView) convertView
					.findViewById(R.id.thumb_pic);
			viewHolder.m_picurl1 = (ImageView) convertView
					.findViewById(R.id.thumb_pic1);
			viewHolder.m_picurl2 = (ImageView) convertView
					.findViewById(R.id.thumb_pic2);
			viewHolder.m_picurl3 = (ImageView) convertView
					.findViewById(R.id.thumb_pic3);
			viewHolder.m_bigpic = (ImageView) convertView
					.findViewById(R.id.big_pic);
			// Image sizes are derived from the screen width minus 30dp of padding
			ViewGroup.LayoutParams  bigparams = viewHolder.m_bigpic.getLayoutParams();  
			// Worked example: if the width is 1080 and 30dp converts to 90px, the usable width is
			// 990, so the big picture is 990 wide and 990*3/10 = 297 high.
			bigparams.height = (screenWidth-Utils.dip2px(m_context, 30))*3/10;
			bigparams.width =  screenWidth-Utils.dip2px(m_context, 30);

			viewHolder.m_bigpic.setLayoutParams(bigparams);  
			
			ViewGroup.LayoutParams  params = viewHolder.m_picurl1.getLayoutParams();  
			// With a usable width of 990, each small picture is 990*14/45 = 308 wide and
			// 990*56/270 = 205 high after integer division.
			params.height = (screenWidth-Utils.dip2px(m_context, 30))*56/270;
			params.width =  (screenWidth-Utils.dip2px(m_context, 30))*14/45;
			viewHolder.m_picurl1.setLayoutParams(params); 
			// The middle picture gets fresh LinearLayout params with side margins of 990/30 = 33
			// each. Three 308-wide pictures plus two 33 margins then fill the 990 exactly.
			LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams((screenWidth-Utils.dip2px(m_context, 30))*14/45,(screenWidth-Utils.dip2px(m_context, 30))*56/270); 
			lp.setMargins((screenWidth-Utils.dip2px(m_context, 30))*1/30, 0, (screenWidth-Utils.dip2px(m_context, 30))*1/30, 0);
			viewHolder.m_picurl2.setLayoutParams(lp); 
			
			ViewGroup.LayoutParams  params3 = viewHolder.m_picurl3.getLayoutParams();  
			params3.height = (screenWidth-Utils.dip2px(m_context, 30))*56/270;
			params3.width =  (screenWidth-Utils.dip2px(m_context, 30))*14/45;
			viewHolder.m_picurl3.setLayoutParams(params3); 
			viewHolder.m_title = (TextView) convertView
					.findViewById(R.id.thumb_title);
			viewHolder.rl_tips = (RelativeLayout) convertView.findViewById(R.id.rl_tips);
			viewHolder.m_label = (TextView) convertView.findViewById(R.id.thumb_labelname);
			viewHolder.addtime = (TextView) convertView.findViewById(R.id.thumb_addtime);
			viewHolder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			viewHolder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			// Storing the holder lets later binds skip the findViewById calls and the sizing work.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}
		// Branches are tested in order, so isSpecialtype wins over any type id. A non-special item
		// whose type id is not 0 to 3 matches no branch and keeps whatever the reused row last
		// showed.
		if (m_newsItemList.get(position).isSpecialtype()){
			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl1.setVisibility(View.GONE);
			viewHolder.m_picurl2.setVisibility(View.GONE);
			viewHolder.m_picurl3.setVisibility(View.GONE);
			viewHolder.m_picurl.setVisibility(View.GONE);
			viewHolder.m_title.setText(m_newsItemList.get(position).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
			viewHolder.rl_tips.setVisibility(View.GONE);
		}else if (1 == m_newsItemList.get(position).getTypeid()) {

			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl1.setVisibility(View.GONE);
			viewHolder.m_picurl2.setVisibility(View.GONE);
			viewHolder.m_picurl3.setVisibility(View.GONE);
			viewHolder.m_picurl.setVisibility(View.VISIBLE);
			viewHolder.m_title.setText(m_newsItemList.get(position).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
			// Rows with pictures get a 5dp top padding on the tips area; the text-only type 0 row
			// uses 15dp instead.
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 5), Utils.dip2px(m_context, 5), 0, 0);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			// The lookup uses pos, which equals position; it is the same item as in the test
			// above.
			ImageLoader.getInstance().displayImage(
					m_newsItemList.get(pos).getPicUrl(), viewHolder.m_picurl,
					options, animateFirstListener);
		}else if (3 == m_newsItemList.get(position).getTypeid()) {
			viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl.setVisibility(View.GONE);
			viewHolder.m_picurl1.setVisibility(View.VISIBLE);
			viewHolder.m_picurl2.setVisibility(View.VISIBLE);
			viewHolder.m_picurl3.setVisibility(View.VISIBLE);
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 5), Utils.dip2px(m_context, 5), 0, 0);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			// Three separate loads, one per URL, each falling back to ic_thumb when its URL is
			// empty or fails.
			ImageLoader.getInstance().displayImage(
					m_newsItemList.get(pos).getPicUrl(), viewHolder.m_picurl1,
					options, animateFirstListener);
			ImageLoader.getInstance().displayImage(
					m_newsItemList.get(pos).getPicUrl2(),
					viewHolder.m_picurl2, options, animateFirstListener);
			ImageLoader.getInstance().displayImage(
					m_newsItemList.get(pos).getPicUrl3(),
					viewHolder.m_picurl3, options, animateFirstListener);
		
		} else if (m_newsItemList.get(position).getTypeid() == 0){
			viewHolder.m_bigpic.setVisibility(View.GONE);
			viewHolder.m_picurl1.setVisibility(View.GONE);
			viewHolder.m_picurl2.setVisibility(View.GONE);
			viewHolder.m_picurl3.setVisibility(View.GONE);
			viewHolder.m_picurl.setVisibility(View.GONE);
			// The label shows only when its name is non-null and non-empty. getLabelcolor is
			// passed straight to setTextColor, so it must be a colour int, not a resource id.
			if (m_newsItemList.get(position).getLabelname() != null && !"".equals(m_newsItemList.get(position).getLabelname())){
				viewHolder.m_label.setVisibility(View.VISIBLE);
				viewHolder.m_label.setText(m_newsItemList.get(position).getLabelname());
				viewHolder.m_label.setTextColor(m_newsItemList.get(position).getLabelcolor());
			}else{
				viewHolder.m_label.setVisibility(View.GONE);
			}
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 3), Utils.dip2px(m_context, 15), 0, 0);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			// The add time goes through Utils.getTimeDiffString before display.
			viewHolder.addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
			viewHolder.addtime.setVisibility(View.VISIBLE);
			viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
		}else if (2 == m_newsItemList.get(position).getTypeid()) {
			viewHolder.m_bigpic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					m_newsItemList.get(pos).getPicUrl(), viewHolder.m_bigpic,
					options, animateFirstListener);
			viewHolder.m_picurl1.setVisibility(View.GONE);
			viewHolder.m_picurl2.setVisibility(View.GONE);
			viewHolder.m_picurl3.setVisibility(View.GONE);
			viewHolder.m_picurl.setVisibility(View.GONE);
			viewHolder.rl_tips.setVisibility(View.VISIBLE);
			if (m_newsItemList.get(position).getLabelname() != null && !"".equals(m_newsItemList.get(position).getLabelname())){
				viewHolder.m_label.setVisibility(View.VISIBLE);
				viewHolder.m_label.setText(m_newsItemList.get(position).getLabelname());
				viewHolder.m_label.setTextColor(m_newsItemList.get(position).getLabelcolor());
			}else{
				viewHolder.m_label.setVisibility(View.GONE);
			}
			viewHolder.rl_tips.setPadding(Utils.dip2px(m_context, 3), Utils.dip2px(m_context, 5), 0, 0);
			viewHolder.addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
			viewHolder.addtime.setVisibility(View.VISIBLE);
			viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
			viewHolder.m_title.setVisibility(View.VISIBLE);
		}

		// A listener set after rows are bound reaches those rows only when they are bound again.
		if (mLeftListener != null) {
			viewHolder.item_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check is repeated at tap time so that clearing the listener later does
					// not cause a null call.
					if (mLeftListener != null) {
						// pos is captured per bind, so a recycled row reports the position of its
						// latest item.
						mLeftListener.onLeftItemClick(v, pos);
					}
				}
			});
		}
		return convertView;

	}

	   /**
	    * Stored only; the shown binding code attaches just the left-pane listener.
	    */
	   public void setOnRightItemClickListener(onRightItemClickListener listener)
	   {
	      mRightListener = listener;
	   }
	   public void setOnLeftItemClickListener(onLeftItemClickListener listener)
	   {
		   mLeftListener = listener;
	   }
	 private onRightItemClickListener mRightListener = null;
	 private onLeftItemClickListener   mLeftListener = null;
	   public static  interface onRightItemClickListener {
	      void onRightItemClick(View v,int position);
	   }
	   public static  interface onLeftItemClickListener {
		      void onLeftItemClick(View v,int position);
		   }

	// Fades an image in only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the set of seen URIs is shared by every adapter instance and lasts for the
		 * process. Lookups scan the list, so cost grows with each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs only when a bitmap actually arrived, so a failed load does not
				// mark its URI as seen.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the views found at inflation; every field is set once in getView and then only read.
	 */
	private class ThumbViewHolder {
		ImageView m_picurl;
		ImageView m_picurl1;
		ImageView m_picurl2;
		ImageView m_picurl3;
		ImageView m_bigpic;
		TextView m_title;
		TextView m_label;
		TextView addtime;
		RelativeLayout rl_tips;

		RelativeLayout item_left;
		RelativeLayout item_right;
	}
	/**
	 * Call this before the list first draws, because sizes are computed only when rows are
	 * inflated.
	 */
	public void setScreenWidth(int screenWidth){
		this.screenWidth=screenWidth;
	}
}
