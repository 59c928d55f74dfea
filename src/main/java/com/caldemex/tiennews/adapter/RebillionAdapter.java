/*
 * Binds a list of RebillionModel posts to list rows. Each row shows an avatar, author, time text,
 * content and up to four thumbnails, loaded through the shared Universal Image Loader singleton.
 * getView inflates item_rebillion only when no recycled row is given and caches its child views in
 * a ThumbViewHolder kept as the view tag. On every bind it resets the image area, then picks a
 * layout from getImgnum. A static listener fades each image URI in only on its first completed
 * load, and row clicks are passed with their position to the left-item listener.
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
import com.caldemex.tiennews.control.ForegroundImageView;
import com.caldemex.tiennews.model.RebillionModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RebillionAdapter extends BaseAdapter {

	/**
	 * Thumbnail options: ic_thumb is shown while loading, for an empty URI and on failure, and
	 * loaded bitmaps are cached both in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb)
			.showImageOnFail(R.drawable.ic_thumb).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Avatar options, the same as the thumbnail options except that u_face is the placeholder, so
	 * a missing face falls back to a default avatar.
	 */
	DisplayImageOptions useroptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.u_face)
			.showImageForEmptyUri(R.drawable.u_face)
			.showImageOnFail(R.drawable.u_face).cacheInMemory(true)
			.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * getInstance returns one process-wide loader, so any configuration passed to init applies to
	 * every caller of it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Passed to every displayImage call in getView; its record of already shown URIs is static, so
	 * it is shared across adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Set through setCallBack; doSth calls its postExec, so setCallBack must run before doSth.
	 */
	private AsyncTaskListener callBack;
	private onRightItemClickListener mRightListener = null;
	private onLeftItemClickListener mLeftListener = null;
	private Context m_context;
	private LayoutInflater m_layoutInflater;
	/**
	 * Held by reference, not copied, so getCount and getItem read the caller's list directly, and
	 * changes show once the list view is notified.
	 */
	private List<RebillionModel> m_newsItemList;
	private boolean m_connected;
	private int m_tags;
	private int screenWidth;
	private int mRightWidth;

	/**
	 * Leaves mRightWidth at its default of 0.
	 */
	public RebillionAdapter(Context context, boolean connected,
			List<RebillionModel> data) {
		m_context = context;
		m_connected = connected;
		m_newsItemList = data;
		m_layoutInflater = LayoutInflater.from(context);
	}

	public RebillionAdapter(Context context, boolean connected,
			List<RebillionModel> data, int mWidth) {
		m_context = context;
		m_connected = connected;
		m_newsItemList = data;
		m_layoutInflater = LayoutInflater.from(context);

		mRightWidth = mWidth;
	}

	public void setCallBack(AsyncTaskListener asyncTaskListener) {
		callBack = asyncTaskListener;
	}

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
		// The position itself serves as the id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy so the anonymous click listener below can capture the position of this bind.
		final int pos = position;
		// The loader must be initialised before the displayImage calls further down.
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(m_context);
		imageLoader.init(config);

		ThumbViewHolder viewHolder;

		// Inflating and findViewById run only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			convertView = m_layoutInflater
					.inflate(R.layout.item_rebillion, null);

			viewHolder = new ThumbViewHolder();

			viewHolder.iv_face = (CircleImageView) convertView
					.findViewById(R.id.iv_face);

			viewHolder.iv_one = (ImageView) convertView
					.findViewById(R.id.iv_one);
			viewHolder.iv_two = (ImageView) convertView
					.findViewById(R.id.iv_two);
			viewHolder.iv_three = (ImageView) convertView
					.findViewById(R.id.iv_three);
			viewHolder.iv_four = (ForegroundImageView) convertView
					.findViewById(R.id.iv_four);

			viewHolder.tv_author = (TextView) convertView
					.findViewById(R.id.tv_author);
			viewHolder.tv_addtime = (TextView) convertView
					.findViewById(R.id.tv_addtime);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			viewHolder.ll_img = (LinearLayout) convertView
					.findViewById(R.id.ll_img);
			viewHolder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);

			viewHolder.ll_imgone = (LinearLayout) convertView
					.findViewById(R.id.ll_imgone);
			viewHolder.ll_imgtwo = (LinearLayout) convertView
					.findViewById(R.id.ll_imgtwo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}

		// useroptions gives the avatar the u_face placeholder, not the thumbnail one.
		imageLoader.displayImage(m_newsItemList.get(pos).getFaceurl(),
				viewHolder.iv_face, useroptions, animateFirstListener);

		viewHolder.tv_author.setText(m_newsItemList.get(pos).getAuthor());

		viewHolder.tv_addtime.setText(Utils.getTimeDiffString(m_newsItemList
				.get(pos).getAddtime()));

		viewHolder.tv_content.setText(m_newsItemList.get(pos).getContent());

		// Rows are recycled through convertView, so every image container is made visible again
		// first and the fourth image's count label is cleared. Without this, a row reused from an
		// item with zero or one image would keep its earlier GONE state, or one with more than four
		// images its "+N".
		viewHolder.ll_img.setVisibility(View.VISIBLE);
		viewHolder.ll_imgone.setVisibility(View.VISIBLE);
		viewHolder.ll_imgtwo.setVisibility(View.VISIBLE);
		viewHolder.iv_one.setVisibility(View.VISIBLE);
		viewHolder.iv_two.setVisibility(View.VISIBLE);
		viewHolder.iv_four.setVisibility(View.VISIBLE);
		viewHolder.iv_three.setVisibility(View.VISIBLE);
		viewHolder.iv_four.setforgroundText(null);

		// Each branch reads as many entries from getImglist as getImgnum reports, so the list must
		// hold at least that many (at least four for the last branch). A count of 0 hides the
		// whole ll_img block, and 1 hides iv_two and ll_imgtwo.
		if (m_newsItemList.get(position).getImgnum() == 0) {
			viewHolder.ll_img.setVisibility(View.GONE);
		} else if (1 == m_newsItemList.get(position).getImgnum()) {
			viewHolder.iv_one.setVisibility(View.VISIBLE);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(0), viewHolder.iv_one, options,
					animateFirstListener);
			viewHolder.iv_two.setVisibility(View.GONE);
			viewHolder.ll_imgtwo.setVisibility(View.GONE);

		} else if (2 == m_newsItemList.get(position).getImgnum()) {

			viewHolder.iv_one.setVisibility(View.VISIBLE);
			viewHolder.iv_two.setVisibility(View.VISIBLE);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(0), viewHolder.iv_one, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(1), viewHolder.iv_two, options,
					animateFirstListener);

			// With two images, the ll_imgtwo container is hidden while iv_one and iv_two show.
			viewHolder.ll_imgtwo.setVisibility(View.GONE);

		} else if (3 == m_newsItemList.get(position).getImgnum()) {

			viewHolder.iv_one.setVisibility(View.VISIBLE);
			viewHolder.iv_two.setVisibility(View.VISIBLE);
			viewHolder.iv_three.setVisibility(View.VISIBLE);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(0), viewHolder.iv_one, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(1), viewHolder.iv_two, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(2), viewHolder.iv_three, options,
					animateFirstListener);

			// INVISIBLE, unlike GONE, keeps the fourth slot's space in the layout, so the three
			// images sit where they would in a four-image row.
			viewHolder.iv_four.setVisibility(View.INVISIBLE);
		} else if (4 == m_newsItemList.get(position).getImgnum()) {

			viewHolder.iv_one.setVisibility(View.VISIBLE);
			viewHolder.iv_two.setVisibility(View.VISIBLE);
			viewHolder.iv_three.setVisibility(View.VISIBLE);
			viewHolder.iv_four.setVisibility(View.VISIBLE);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(0), viewHolder.iv_one, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(1), viewHolder.iv_two, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(2), viewHolder.iv_three, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(3), viewHolder.iv_four, options,
					animateFirstListener);

		} else {

			// Reached for any other count, such as 7: only the first four URLs are loaded, and the
			// fourth image is overlaid with the total, giving "+7".
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(0), viewHolder.iv_one, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(1), viewHolder.iv_two, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(2), viewHolder.iv_three, options,
					animateFirstListener);
			imageLoader.displayImage(m_newsItemList.get(pos).getImglist().get(3), viewHolder.iv_four, options,
					animateFirstListener);

			viewHolder.iv_four.setforgroundText("+"+m_newsItemList.get(pos).getImgnum().toString());
		}

		// The listener is attached only if one is set when the row is bound. The inner check reads
		// the field at click time, so replacing the listener later still reaches rows already
		// bound.
		if (mLeftListener != null) {
			viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeftListener != null) {
						mLeftListener.onLeftItemClick(v, pos);
					}
				}
			});
		}
		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mRightListener = listener;
	}

	/**
	 * set the left button click listener
	 * 
	 * @param listener
	 */
	public void setOnLeftItemClickListener(onLeftItemClickListener listener) {
		mLeftListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public interface onLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}

	/**
	 * Caches the child views of one inflated row so rebinding needs no findViewById lookups.
	 */
	private class ThumbViewHolder {
		LinearLayout ll_item;
		CircleImageView iv_face;
		TextView tv_author;
		TextView tv_addtime;
		TextView tv_content;
		ImageView iv_one;
		ImageView iv_two;
		ImageView iv_three;
		ForegroundImageView iv_four;
		LinearLayout ll_img;
		LinearLayout ll_imgone;
		LinearLayout ll_imgtwo;

	}

	/**
	 * Fades an image in only the first time its URI finishes loading; later displays of the same
	 * URI, such as when scrolling back, appear at once. The URI list is static, so every adapter
	 * shares it, and it is wrapped as synchronized. It grows by one entry for each distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load without a bitmap leaves the view as the loader set it and records nothing.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms, and the URI is recorded only after the animation starts.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
}
