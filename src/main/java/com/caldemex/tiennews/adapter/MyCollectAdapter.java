/*
 * Lists saved news items, each showing a title and an add time formatted by
 * Utils.getTimeDiffString. Every row is split into a left area that fills the row and a right area
 * whose pixel width comes from the constructor. Clicks on either area are forwarded to the
 * matching left or right listener with the row position. Both constructors ignore cache; the
 * four-argument one leaves mRightWidth at 0, so the right area gets zero width.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.caldemex.tiennews.common.AsyncTaskListener;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.List;

public class MyCollectAdapter extends BaseAdapter {
	private LayoutInflater m_layoutInflater;
	private Context m_context;
	private List<NewsThumbModel> m_newsItemList;
	private boolean m_connected;
	private AsyncTaskListener callBack;
	private int m_tags;
	/**
	 * Width in pixels given to the right area of every row. It stays 0 unless the five-argument
	 * constructor is used.
	 */
	private int mRightWidth = 0;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private onRightItemClickListener mRightListener=null;
	private onLeftItemClickListener mLeftListener=null;
	public MyCollectAdapter(Context context, boolean connected,
			List<NewsThumbModel> newsItemList, int cache) {
		m_context = context;
		m_connected = connected;
		m_newsItemList = newsItemList;
		m_layoutInflater = LayoutInflater.from(m_context);
	}
	public MyCollectAdapter(Context context, boolean connected,
			List<NewsThumbModel> newsItemList, int cache,int mRightWidth) {
		m_context = context;
		m_connected = connected;
		m_newsItemList = newsItemList;
		m_layoutInflater = LayoutInflater.from(m_context);
		this.mRightWidth=mRightWidth;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ThumbViewHolder viewHolder;
		final int pos = position;
        // Runs on every bind and passes the default configuration for this context to the shared
        // loader singleton.
        imageLoader.init(ImageLoaderConfiguration.createDefault(m_context));
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(R.layout.item_mycollect,
					null);
			viewHolder = new ThumbViewHolder();
			viewHolder.m_title = (TextView) convertView
					.findViewById(R.id.thumb_title);
			viewHolder.addtime = (TextView) convertView
					.findViewById(R.id.thumb_addtime);
			viewHolder.item_left = (RelativeLayout)convertView.findViewById(R.id.item_left);
			viewHolder.item_right = (RelativeLayout)convertView.findViewById(R.id.item_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}
		viewHolder.addtime.setText(Utils.getTimeDiffString(m_newsItemList.get(pos).getAddtime()));
		viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
		// The layout params are rebuilt on every bind. The left area matches the parent, and the
		// right area is exactly mRightWidth wide and full height. LinearLayout params are used, so
		// both areas are expected to sit inside a LinearLayout.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_right.setLayoutParams(lp2);
		// A handler capturing this row's position is attached only when a left listener exists at
		// bind time. One registered later applies only to rows bound after that.
		if (mLeftListener != null)
		{
			viewHolder.item_left.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					// The listener is checked again at click time because the field may have
					// changed since the row was bound.
					if (mLeftListener != null)
					{
						mLeftListener.onLeftItemClick(v,pos);
					}
				}
			});
		}
		// Same rule as the left area: the right listener must be set before the row is bound for
		// its clicks to be forwarded.
		if (mRightListener != null)
		{
			viewHolder.item_right.setOnClickListener(new View.OnClickListener()
			{
			
				@Override
				public void onClick(View v) {
					if (mRightListener != null)
					{
						mRightListener.onRightItemClick(v,pos);
					}
				}
			});
		}
		return convertView;
	}


	private class ThumbViewHolder {
		TextView m_title;
		TextView addtime;
		RelativeLayout item_left;
		RelativeLayout item_right;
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
}
