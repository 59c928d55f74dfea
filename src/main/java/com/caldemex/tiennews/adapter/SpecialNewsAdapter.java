/*
 * Adapts a list of NewsThumbModel entries into row views for a LinearLayoutBaseAdapter, by
 * supplying getCount, getItem and a position-only getView. The caller builds it with a context and
 * the list, then calls setScreenWidth and optionally setOnLeftItemClickListener before rows are
 * built, because getView reads both when it creates a row. For each position getView inflates
 * item_newsthumb, sizes its image views from the screen width, and picks a layout variant from the
 * item's typeid. Images are loaded through the shared Universal Image Loader singleton, and a
 * static listener fades each URI in only on its first successful load.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SpecialNewsAdapter extends LinearLayoutBaseAdapter {

	private int mRightWidth;
	private int m_tags;
	private Context m_context;
	private LayoutInflater m_layoutInflater;
	private boolean m_connected;
	private List<NewsThumbModel> m_newsItemList;
	/**
	 * Every image falls back to ic_thumb while loading, when the URI is empty and when loading
	 * fails, and loaded bitmaps are cached both in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_thumb)
			.showImageForEmptyUri(R.drawable.ic_thumb)
			.showImageOnFail(R.drawable.ic_thumb)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
	/**
	 * Process-wide singleton; getView initialises it with the default configuration before any
	 * displayImage call is made.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The listener's URI set is static, so the fade-once behaviour is shared across all adapter
	 * instances.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private AsyncTaskListener callBack;
	private int screenWidth;

	/**
	 * Keeps the caller's list reference in this adapter, so getCount and getItem read whatever
	 * that list holds at call time; a null list fails on the first getCount.
	 */
	public SpecialNewsAdapter(Context context, boolean connected,
			 List<NewsThumbModel> tabitems) {
		super(context, tabitems);
		m_context = context;
		m_connected = connected;
		m_newsItemList = tabitems;
		this.m_layoutInflater = LayoutInflater.from(context);
		
	}

	public void setCallBack(AsyncTaskListener callBack){
		this.callBack = callBack;
	}
	
	/**
	 * Requires setCallBack to have been called first, since a null callBack throws here.
	 */
	public void doSth(){
		callBack.postExec();
	}
	
	@Override
	public int getCount() {

		// Reads the list on each call, so the count follows later additions or removals made by
		// the caller.
		return m_newsItemList.size();
	}

	@Override
	public Object getItem(int position) {

		return m_newsItemList.get(position);
	}



	/**
	 * Runs after each image load and animates only URIs that have not been displayed before by any
	 * instance.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because load callbacks may come from different threads; entries are added
		 * once per distinct URI and never removed in this code.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so the URI is not recorded and a later
			// successful load still gets the fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	private onRightItemClickListener mRightListener = null;
	private onLeftItemClickListener mLeftListener = null;

	/**
	 * Builds a complete row for one position; pos is final so that the click listener can capture
	 * it.
	 */
	@Override
	public View getView(int position) {
		final int pos = position;
		View viewthumb = null;
		ThumbViewHolder holder_thumb = null;
		imageLoader.init(ImageLoaderConfiguration.createDefault(m_context));
			if (viewthumb == null) {
				viewthumb = m_layoutInflater.inflate(
						R.layout.item_newsthumb, null);
				holder_thumb = new ThumbViewHolder();
				holder_thumb.m_picurl = (ImageView) viewthumb
						.findViewById(R.id.thumb_pic);
				holder_thumb.m_picurl1 = (ImageView) viewthumb
						.findViewById(R.id.thumb_pic1);
				holder_thumb.m_picurl2 = (ImageView) viewthumb
						.findViewById(R.id.thumb_pic2);
				holder_thumb.m_picurl3 = (ImageView) viewthumb
						.findViewById(R.id.thumb_pic3);
				holder_thumb.m_bigpic = (ImageView) viewthumb
						.findViewById(R.id.big_pic);
				// All sizes derive from the width left after 30dp of side space, with integer
				// division truncating. Example: screenWidth 1080 with dip2px giving 90 leaves 990,
				// so the big picture is 990 wide and 990*3/10 = 297 high.
				ViewGroup.LayoutParams bigparams = holder_thumb.m_bigpic
						.getLayoutParams();
				bigparams.height = (screenWidth - Utils.dip2px(
						m_context, 30)) * 3 / 10;
				bigparams.width = screenWidth
						- Utils.dip2px(m_context, 30);
				holder_thumb.m_bigpic.setLayoutParams(bigparams);
				// Each small thumbnail is 990*14/45 = 308 wide and 990*56/270 = 205 high in the
				// 990-pixel example, roughly a 3:2 shape.
				ViewGroup.LayoutParams params = holder_thumb.m_picurl1
						.getLayoutParams();
				params.height = (screenWidth - Utils.dip2px(
						m_context, 30)) * 56 / 270;
				params.width = (screenWidth - Utils.dip2px(
						m_context, 30)) * 14 / 45;
				holder_thumb.m_picurl1.setLayoutParams(params);
				// The middle thumbnail gets its own LinearLayout params with side margins of
				// 990/30 = 33, so 3*308 + 2*33 = 990 and the row of three fills the width exactly.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(screenWidth - Utils.dip2px(m_context,
								30)) * 14 / 45, (screenWidth - Utils.dip2px(
								m_context, 30)) * 56 / 270);
				lp.setMargins((screenWidth - Utils.dip2px(m_context,
						30)) * 1 / 30, 0, (screenWidth - Utils.dip2px(
						m_context, 30)) * 1 / 30, 0);
				holder_thumb.m_picurl2.setLayoutParams(lp);
				ViewGroup.LayoutParams params3 = holder_thumb.m_picurl3
						.getLayoutParams();
				params3.height = (screenWidth - Utils.dip2px(
						m_context, 30)) * 56 / 270;
				params3.width = (screenWidth - Utils.dip2px(
						m_context, 30)) * 14 / 45;
				holder_thumb.m_picurl3.setLayoutParams(params3);
				holder_thumb.m_title = (TextView) viewthumb
						.findViewById(R.id.thumb_title);
				holder_thumb.m_label = (TextView) viewthumb
						.findViewById(R.id.thumb_label);
				holder_thumb.addtime = (TextView) viewthumb
						.findViewById(R.id.thumb_addtime);
				holder_thumb.rl_tips = (RelativeLayout) viewthumb
						.findViewById(R.id.rl_tips);
				 holder_thumb.item_left = (RelativeLayout) viewthumb
							.findViewById(R.id.item_left);
				 holder_thumb.item_right = (RelativeLayout) viewthumb
							.findViewById(R.id.item_right);
				viewthumb.setTag(holder_thumb);
			} else {
				holder_thumb = (ThumbViewHolder) viewthumb.getTag();
			}
			// Hides everything except the title; the typeid branches below still run afterwards
			// and can make views visible again, so this only decides the final look for a typeid
			// outside 0–3.
			if(!m_newsItemList.get(position).isSpecialtype()){
				holder_thumb.m_bigpic.setVisibility(View.GONE);
				holder_thumb.m_picurl1.setVisibility(View.GONE);
				holder_thumb.m_picurl2.setVisibility(View.GONE);
				holder_thumb.m_picurl3.setVisibility(View.GONE);
				holder_thumb.m_picurl.setVisibility(View.GONE);
				holder_thumb.addtime.setVisibility(View.GONE);
				holder_thumb.m_title.setText(m_newsItemList.get(pos)
						.getTitle());
				holder_thumb.m_title.setVisibility(View.VISIBLE);
				holder_thumb.m_label.setVisibility(View.GONE);
				holder_thumb.rl_tips.setVisibility(View.GONE);
			}
			// typeid: 0 text only, 1 single thumbnail, 2 big picture, 3 three thumbnails
			if (1 == m_newsItemList.get(position).getTypeid()) {
				// Single-thumbnail layout: only m_picurl is shown, next to the title, the add time
				// and an optional label.
				holder_thumb.m_bigpic.setVisibility(View.GONE);
				holder_thumb.m_picurl1.setVisibility(View.GONE);
				holder_thumb.m_picurl2.setVisibility(View.GONE);
				holder_thumb.m_picurl3.setVisibility(View.GONE);
				holder_thumb.m_picurl.setVisibility(View.VISIBLE);
				holder_thumb.addtime.setText(Utils
						.getTimeDiffString(m_newsItemList.get(pos)
								.getAddtime()));
				holder_thumb.addtime.setVisibility(View.VISIBLE);
				holder_thumb.m_title.setText(m_newsItemList.get(pos)
						.getTitle());
				holder_thumb.m_title.setVisibility(View.VISIBLE);
				// The label is shown only when its name is non-null and non-empty, and its text
				// colour comes from the model's colour value.
				if (null != m_newsItemList.get(pos).getLabelname()
						&& !"".equals(m_newsItemList.get(pos)
								.getLabelname())) {
					holder_thumb.m_label.setVisibility(View.VISIBLE);
					holder_thumb.m_label.setText(m_newsItemList.get(pos)
							.getLabelname());
					holder_thumb.m_label
							.setTextColor(m_newsItemList.get(pos)
									.getLabelcolor());
				} else {
					holder_thumb.m_label.setVisibility(View.GONE);
				}
				// The tips row padding differs per variant: 5dp/5dp here and for three thumbnails,
				// 3dp/15dp for text only, and 3dp/5dp for the big picture.
				holder_thumb.rl_tips.setPadding(Utils.dip2px(m_context, 5), Utils.dip2px(m_context, 5), 0, 0);
				holder_thumb.rl_tips.setVisibility(View.VISIBLE);

				// Loads the first picture URL into the small thumbnail; the stub image shows until
				// the load completes.
				ImageLoader.getInstance().displayImage(
						m_newsItemList.get(pos).getPicUrl(),
						holder_thumb.m_picurl, options, animateFirstListener);
			} else if (3 == m_newsItemList.get(position)
					.getTypeid()) {
				holder_thumb.m_title.setText(m_newsItemList.get(pos)
						.getTitle());
				holder_thumb.m_title.setVisibility(View.VISIBLE);
				holder_thumb.m_bigpic.setVisibility(View.GONE);
				holder_thumb.m_picurl.setVisibility(View.GONE);
				holder_thumb.m_picurl1.setVisibility(View.VISIBLE);
				holder_thumb.m_picurl2.setVisibility(View.VISIBLE);
				holder_thumb.m_picurl3.setVisibility(View.VISIBLE);
				holder_thumb.addtime.setText(Utils
						.getTimeDiffString(m_newsItemList.get(pos)
								.getAddtime()));
				holder_thumb.addtime.setVisibility(View.VISIBLE);
				if (null != m_newsItemList.get(pos).getLabelname()
						&& !"".equals(m_newsItemList.get(pos)
								.getLabelname())) {
					holder_thumb.m_label.setVisibility(View.VISIBLE);
					holder_thumb.m_label.setText(m_newsItemList.get(pos)
							.getLabelname());
					holder_thumb.m_label
							.setTextColor(m_newsItemList.get(pos)
									.getLabelcolor());
				} else {
					holder_thumb.m_label.setVisibility(View.GONE);
				}
				holder_thumb.rl_tips.setPadding(Utils.dip2px(m_context, 5), Utils.dip2px(m_context, 5), 0, 0);
				holder_thumb.rl_tips.setVisibility(View.VISIBLE);
				// Each of the three thumbnails reads its own URL, taken from getPicUrl, getPicUrl2
				// and getPicUrl3 in that order.
				ImageLoader.getInstance().displayImage(
						m_newsItemList.get(pos).getPicUrl(),
						holder_thumb.m_picurl1, options,
						animateFirstListener);
				ImageLoader.getInstance().displayImage(
						m_newsItemList.get(pos).getPicUrl2(),
						holder_thumb.m_picurl2, options,
						animateFirstListener);
				ImageLoader.getInstance().displayImage(
						m_newsItemList.get(pos).getPicUrl3(),
						holder_thumb.m_picurl3, options,
						animateFirstListener);
			} else if (m_newsItemList.get(position).getTypeid() == 0) {
				// Text-only layout: every image view is hidden, and the larger top padding lines
				// up the tips row under the title.
				holder_thumb.m_bigpic.setVisibility(View.GONE);
				holder_thumb.m_picurl1.setVisibility(View.GONE);
				holder_thumb.m_picurl2.setVisibility(View.GONE);
				holder_thumb.m_picurl3.setVisibility(View.GONE);
				holder_thumb.m_picurl.setVisibility(View.GONE);
				if (null != m_newsItemList.get(pos).getLabelname()
						&& !"".equals(m_newsItemList.get(pos)
								.getLabelname())) {
					holder_thumb.m_label.setVisibility(View.VISIBLE);
					holder_thumb.m_label.setText(m_newsItemList.get(pos)
							.getLabelname());
					holder_thumb.m_label
							.setTextColor(m_newsItemList.get(pos)
									.getLabelcolor());
				} else {
					holder_thumb.m_label.setVisibility(View.GONE);
				}
				holder_thumb.rl_tips.setPadding(Utils.dip2px(m_context, 3), Utils.dip2px(m_context, 15), 0, 0);
				holder_thumb.rl_tips.setVisibility(View.VISIBLE);
				holder_thumb.addtime.setText(Utils
						.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
				holder_thumb.addtime.setVisibility(View.VISIBLE);
				holder_thumb.m_title.setText(m_newsItemList.get(pos).getTitle());
				holder_thumb.m_title.setVisibility(View.VISIBLE);
			} else if (2 == m_newsItemList.get(position)
					.getTypeid()) {
				// The big picture reuses getPicUrl and keeps the size fixed when the row was
				// inflated, so it needs screenWidth to have been set.
				holder_thumb.m_bigpic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						m_newsItemList.get(pos).getPicUrl(),
						holder_thumb.m_bigpic, options,
						animateFirstListener);
				holder_thumb.m_picurl1.setVisibility(View.GONE);
				holder_thumb.m_picurl2.setVisibility(View.GONE);
				holder_thumb.m_picurl3.setVisibility(View.GONE);
				holder_thumb.m_picurl.setVisibility(View.GONE);
				holder_thumb.rl_tips.setVisibility(View.VISIBLE);

				if (null != m_newsItemList.get(pos).getLabelname()
						&& !"".equals(m_newsItemList.get(pos)
								.getLabelname())) {
					holder_thumb.m_label.setVisibility(View.VISIBLE);
					holder_thumb.m_label.setText(m_newsItemList.get(pos)
							.getLabelname());
					holder_thumb.m_label
							.setTextColor(m_newsItemList.get(pos)
									.getLabelcolor());
				} else {
					holder_thumb.m_label.setVisibility(View.GONE);
				}
				holder_thumb.rl_tips.setPadding(Utils.dip2px(m_context, 3), Utils.dip2px(m_context, 5), 0, 0);
				holder_thumb.addtime.setText(Utils
						.getTimeDiffString(m_newsItemList.get(pos)
								.getAddtime()));
				holder_thumb.addtime.setVisibility(View.VISIBLE);
				holder_thumb.m_title.setText(m_newsItemList.get(pos)
						.getTitle());
				holder_thumb.m_title.setVisibility(View.VISIBLE);
			}
			// The listener is attached only if one is registered when the row is built; a listener
			// registered later does not reach rows that were already created.
			if (mLeftListener != null) {
		holder_thumb.item_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The field is read again at click time, so replacing the listener after the
					// row was built redirects the clicks of rows that already have a handler.
					if (mLeftListener != null) {
						mLeftListener
								.onLeftItemClick(arg0, pos);
					}
				}
			});
		}
		return viewthumb;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mRightListener = listener;
	}

	public void setOnLeftItemClickListener(onLeftItemClickListener listener) {
		mLeftListener = listener;
	}

	public interface onLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
	/**
	 * Holds the row's child views, found once at inflation and stored as the view's tag.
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
	 * Must be called before rows are built; with the default 0 the computed widths and heights
	 * come out negative.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
}
