/*
 * Binds a user's comments to rows that each show a title, content, time text and a review state.
 * The state is coloured green when approved and red when pending. Each row has a left pane filling
 * the row and a right pane mRightWidth pixels wide. Taps on either pane go, with the row position,
 * to the listeners from setOnLeftItemClickListener and setOnRightItemClickListener. Rows are
 * inflated once and reused through a ThumbViewHolder in the view's tag. Bitmap and int arrays
 * sized by the constructor's cache argument, and grown one slot at a time by addItem, hold
 * per-position images for getImage and cacheImage.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.caldemex.tiennews.model.CommentThumbModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserCommenListAdapter extends BaseAdapter {
	private int m_tags;
	private List<CommentThumbModel> m_commentItemList;
	private LayoutInflater m_layoutInflater;
	private Context m_context;
	private boolean m_connected;
	private AsyncTaskListener callBack;

	public void setCallBack(AsyncTaskListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * Forwards to postExec on the listener from setCallBack; with no listener set it throws
	 * NullPointerException.
	 */
	public void doSth() {
		callBack.postExec();
	}

	/**
	 * cache sets the starting length of both arrays, and a negative value throws
	 * NegativeArraySizeException. With this constructor mRightWidth stays 0, so right panes are
	 * laid out zero wide.
	 */
	public UserCommenListAdapter(Context context, boolean connected,
			List<CommentThumbModel> data, int cache) {
		m_context = context;
		m_connected = connected;
		m_commentItemList = data;
		m_layoutInflater = LayoutInflater.from(context);
		m_images = new Bitmap[cache];
		m_list = new int[cache];
		// Initialising here, once per adapter, ensures the loader is ready before any row binds.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	int  mRightWidth ;
	public UserCommenListAdapter(Context context, boolean connected,
			List<CommentThumbModel> data, int cache,int mRightWidth) {
		m_context = context;
		m_connected = connected;
		m_commentItemList = data;
		m_layoutInflater = LayoutInflater.from(context);
		m_images = new Bitmap[cache];
		m_list = new int[cache];
		this.mRightWidth = mRightWidth;
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	private Bitmap[] m_images;
	private int[] m_list;

	/**
	 * The index is the list position, and an empty slot returns null. A position at or past the
	 * array length throws ArrayIndexOutOfBoundsException, so the arrays must be grown with addItem
	 * as rows are added.
	 */
	private Bitmap getImage(int position) {
		return m_images[position];
	}

	private void cacheImage(int position, Bitmap bitmap) {
		m_images[position] = bitmap;
	}

	@Override
	public int getCount() {
		return m_commentItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_commentItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each load shows ic_thumb while loading, for an empty URI and on failure, and caches in
	 * memory and on disk.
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
		ThumbViewHolder viewHolder = null;
		final int pos=position;
		// Views are looked up only when a row is first inflated; reused rows get the holder back
		// from the tag.
		if (null == convertView) {
			convertView = m_layoutInflater.inflate(R.layout.item_mycomment,
					null);
			viewHolder = new ThumbViewHolder();
			viewHolder.m_title = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.m_ispost = (TextView) convertView
					.findViewById(R.id.item_ispost);
			viewHolder.m_content = (TextView) convertView
					.findViewById(R.id.item_content);
			viewHolder.m_addtime = (TextView) convertView
					.findViewById(R.id.item_addtime);
			viewHolder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewHolder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}

		viewHolder.m_title.setText(m_commentItemList.get(position).getTitle());
		viewHolder.m_content.setText(m_commentItemList.get(position)
				.getContent());
		viewHolder.m_addtime.setText(m_commentItemList.get(position)
				.getAddtime());
		// "1".equals also copes with a null state. Any value other than "1", null included, shows
		// pending in red.
		if ("1".equals(m_commentItemList.get(position).getIspost())) {
			viewHolder.m_ispost.setTextColor(Color.rgb(70, 173, 19));
			viewHolder.m_ispost.setText("已审核");
		} else {
			viewHolder.m_ispost.setTextColor(Color.rgb(204, 51, 0));
			viewHolder.m_ispost.setText("待审核");
		}
		// Layout params are reset on every bind, so a width change becomes visible once rows are
		// bound again.
		LinearLayout.LayoutParams   lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
     	viewHolder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams   lp2 = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);  
     	viewHolder.item_right.setLayoutParams(lp2);
     	
     
     	// Listeners are attached only if set before binding, and checked again at tap time. pos
     	// gives the position of the row's current item.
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
		if (mLeftListener != null) {
			viewHolder.item_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeftListener != null) {
						mLeftListener.onLeftItemClick(v,pos);
					}
				}
			});
		}
		return convertView;
	}

	// Grows the image cache and its index list by one slot
	public void addItem() {
		// Worked example: lengths 3 become 4, with slot 3 left null in the image array and 0 in
		// the int array. The loop bound uses m_list.length, which matches m_images.length because
		// both arrays are always sized and grown together.
		Bitmap[] tempimage = new Bitmap[m_images.length + 1];
		int[] templist = new int[m_list.length + 1];
		for (int i = 0; i < m_list.length; ++i) {
			tempimage[i] = m_images[i];
			templist[i] = m_list[i];
		}
		m_images = tempimage;
		m_list = templist;
	}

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
		 * Static, so the seen URIs are shared by every adapter instance and kept for the process.
		 * The list is scanned on each lookup.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade runs only when a bitmap arrived; the URI is recorded so that later
				// binds of the same image skip the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the views found at inflation, reused on every later bind of the row.
	 */
	private class ThumbViewHolder {
		TextView m_title;
		TextView m_content;
		TextView m_ispost;
		TextView m_addtime;

		RelativeLayout item_left;
		RelativeLayout item_right;
	}
}
