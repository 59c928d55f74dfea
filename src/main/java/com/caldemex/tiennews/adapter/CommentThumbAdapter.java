/*
 * Binds a list of comment models to rows that show an avatar, nickname, content and add time.
 * getView reuses row views through a holder and fills the avatar in a fixed order: a bitmap
 * already cached for that position comes first; otherwise the face URL is loaded through the
 * shared Universal Image Loader instance, or a default face is shown when the URL is empty. Two
 * parallel arrays hold one cached bitmap and one int tag per position. They are sized by the
 * constructor's cache argument and grown one slot at a time by addItem, so their length must stay
 * at least the list size. A static loading listener fades in each image URI only the first time it
 * finishes loading.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.caldemex.tiennews.control.CircleImageView;
import com.caldemex.tiennews.model.CommentThumbModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentThumbAdapter extends BaseAdapter {
	private LayoutInflater m_layoutInflater;
	private Context m_context;
	private List<CommentThumbModel> m_commentItemList;
	private boolean m_connected;
	private Bitmap[] m_images;
	private int[] m_list;
	private AsyncTaskListener callBack;
	private int m_tags;
	/**
	 * The stub, empty-URI and failure cases all show ic_thumb. Results are cached in memory and on
	 * disc, and SimpleBitmapDisplayer sets the bitmap without animation, so any fade comes only
	 * from animateFirstListener.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb).showImageOnFail(R.drawable.ic_thumb).cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
	/**
	 * Process-wide singleton, so configuration and caches are shared with every other adapter that
	 * uses it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private onRightItemClickListener mRightListener=null;
	private onLeftItemClickListener mLeftListener=null;
	/**
	 * cache fixes the starting length of both per-position arrays. With cache 10, getView works
	 * for positions 0 to 9 until addItem is called.
	 */
	public CommentThumbAdapter(Context context, boolean connected,
			List<CommentThumbModel> commentItemList, int cache) {
		m_context = context;
		m_connected = connected;
		m_commentItemList = commentItemList;
		m_layoutInflater = LayoutInflater.from(m_context);
		m_images = new Bitmap[cache];
		m_list = new int[cache];
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	/**
	 * Behaves exactly like the four-argument constructor; the width argument is not stored.
	 */
	public CommentThumbAdapter(Context context, boolean connected,
			List<CommentThumbModel> commentItemList, int cache,int mRightWidth) {
		m_context = context;
		m_connected = connected;
		m_commentItemList = commentItemList;
		m_layoutInflater = LayoutInflater.from(m_context);
		m_images = new Bitmap[cache];
		m_list = new int[cache];
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public void setCallBack(AsyncTaskListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * setCallBack must have been called first, or this throws NullPointerException.
	 */
	public void doSth() {
		callBack.postExec();
	}
	
	

	/**
	 * Returns null when nothing has been stored for the position. The position must be below the
	 * array length.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThumbViewHolder viewHolder;
		final int pos = position;
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(R.layout.item_commentlist,
					null);
			viewHolder = new ThumbViewHolder();
			viewHolder.m_picurl = (CircleImageView) convertView
					.findViewById(R.id.thumb_pic);
			viewHolder.m_nicker = (TextView) convertView
					.findViewById(R.id.thumb_nicker);
			viewHolder.m_content = (TextView) convertView
					.findViewById(R.id.thumb_content);
			viewHolder.m_addtime = (TextView) convertView
					.findViewById(R.id.thumb_addtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}
		// Resets to the placeholder first so a recycled row does not keep showing the previous
		// row's avatar while the new one loads.
		viewHolder.m_picurl.setImageResource(R.drawable.ic_thumb);
		// The position's tag is written to the view and also to the shared m_tags field, which
		// ImageLoadTask compares against when its download finishes.
		m_tags = m_list[position];
		viewHolder.m_picurl.setTag(m_tags);
		Bitmap bit = getImage(position);
		if (bit != null) {
			viewHolder.m_picurl.setImageBitmap(bit);
		} else {
			String tmp = m_commentItemList.get(pos).getFaceurl();
			// An empty face URL shows the default face and starts no load.
			if (tmp.length() == 0) {
				viewHolder.m_picurl.setImageResource(R.drawable.u_face);
			} else {
				// Loads asynchronously. ic_thumb stays visible until the image arrives, and also
				// on failure.
				imageLoader.displayImage(tmp, viewHolder.m_picurl, options, animateFirstListener);
			}
		}


		viewHolder.m_nicker.setText(m_commentItemList.get(position).getNickname());
		viewHolder.m_content.setText(m_commentItemList.get(position).getContent());
		viewHolder.m_addtime.setText(m_commentItemList.get(position).getAddtime());
		
		return convertView;
	}

	private class ThumbViewHolder {
		CircleImageView m_picurl;
		TextView m_nicker;
		TextView m_content;
		TextView m_addtime;
	}

	/**
	 * Expects params in this order: the row holder, the URL String, then the Integer position. It
	 * downloads only when the adapter was built with connected true; otherwise it returns null and
	 * nothing changes.
	 */
	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		int position;
		ThumbViewHolder mHolder;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bm = null;
			if (isCancelled()) {
				return null;
			} else {
				mHolder = (ThumbViewHolder) params[0];
				String url = (String) params[1];
				position = (Integer) params[2];
				if (m_connected) {
					bm = Utils.getHttpBitmap(url);
				}
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// The bitmap is applied and cached only if the view's tag still equals m_tags.
				// After that, getView serves this position from m_images without loading it again.
				if (mHolder.m_picurl.getTag() != null
						&& mHolder.m_picurl.getTag().equals(m_tags)) {
					mHolder.m_picurl.setImageBitmap(result);
					cacheImage(position, result);
				}
			}
		}
	}
	
	/**
	 * Copies both arrays into arrays one slot longer. For example, length 10 becomes 11, and index
	 * 10 gets a null bitmap and tag 0. Call this once for each comment appended to the list, so
	 * getView does not index past the end.
	 */
	public void addItem(){
		Bitmap[] tempimage = new Bitmap[m_images.length + 1];
		int[] templist = new int[m_list.length + 1];
		for (int i = 0; i < m_list.length; i++) {
			tempimage[i] = m_images[i];
			templist[i] = m_list[i];
		}
		m_images = tempimage;
		m_list = templist;
		
		
	}
	public static interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	public static interface onLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mRightListener = listener;
	}
	public void setOnLeftItemClickListener(onLeftItemClickListener listener) {
		mLeftListener = listener;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static and synchronized, so it is shared by all listener instances. It grows by one
	     * entry for each distinct URI loaded during the process.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            // The 500 ms fade runs only on the first completed load of a URI; later loads of
	            // the same URI appear without animation.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}
