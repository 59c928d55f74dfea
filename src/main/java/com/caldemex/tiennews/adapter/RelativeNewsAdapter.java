/*
 * Shows related news as a list of titles taken from NewsThumbModel items, one item_relativenews
 * row each. The title view and the clickable area are cached in a holder stored as the row's tag.
 * A tap on a row's item_left area is reported to the registered listener with the row position.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldemex.tiennews.common.AsyncTaskListener;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.List;

public class RelativeNewsAdapter extends BaseAdapter {

	private Context m_context;

	private List<NewsThumbModel> m_newsItemList;

	private LayoutInflater m_layoutInflater;

	private AsyncTaskListener callBack;

	public RelativeNewsAdapter(Context context, boolean connected, List<NewsThumbModel> data) {
		this.m_context = context;
		this.m_newsItemList = data;
		this.m_layoutInflater = LayoutInflater.from(context);
	}

	public void setCallBack(AsyncTaskListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * callBack starts out null, so setCallBack must run before this.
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbViewHolder viewHolder = null;
		final int pos = position;
		if (convertView == null) {
			convertView = m_layoutInflater.inflate(R.layout.item_relativenews, null);
			viewHolder = new ThumbViewHolder();
			viewHolder.m_title = (TextView) convertView.findViewById(R.id.thumb_title);
			viewHolder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ThumbViewHolder) convertView.getTag();
		}

		viewHolder.m_title.setText(m_newsItemList.get(pos).getTitle());
		viewHolder.m_title.setVisibility(View.VISIBLE);

		// A new handler is set on each bind, so a recycled row reports its current position.
		// Because the handler checks the listener again at tap time, a tap does nothing while the
		// listener is null.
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

		return convertView;
	}

	/**
	 * Cached views of one row, found once at inflation.
	 */
	private class ThumbViewHolder {
		TextView m_title;
		LinearLayout item_left;
	}

	private onLeftItemClickListener mLeftListener = null;

	public static interface onLeftItemClickListener {
		// ItemClickListener格式
		void onLeftItemClick(View v, int position);
	}

	public void setOnLeftItemClickListener(onLeftItemClickListener listener) {
		this.mLeftListener = listener;
	}

}
