/*
 * Supplies one grid cell per ChannelItemModel, showing its channel name in the item_grid_text
 * layout. Because the list is held by reference, exchange changes the caller's own list and then
 * notifies the grid, so the caller's data and the shown order stay one and the same object.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldemex.tiennews.model.ChannelItemModel;
import com.caldemex.tiennews.taizhou.R;

import java.util.List;

/**
 * 栏目管理的格子适配器，一格一个栏目名。The caller's list is kept by reference; exchange is the
 * reorder that DragGrid calls when an item is dropped.
 */
public class ChannelAdapter extends BaseAdapter{
	private Context context;
	private List<ChannelItemModel> channelList;

	public ChannelAdapter(Context context, List<ChannelItemModel> channelList) {
		super();
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public ChannelItemModel getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup group) {
		if(currentView==null){
			// A recycled cell is reused as it is; only its text is rebound, so the view holds no
			// per-position state.
			currentView= LayoutInflater.from(context).inflate(R.layout.item_grid_text, null);
		}
		((TextView) currentView.findViewById(R.id.tv_item)).setText(channelList.get(position).getChannelName());
		return currentView;
	}

	/** 拖动排序：把from位置的栏目移到to位置，中间的依次顺移 */
	public void exchange(int from, int to) {
		// remove returns the moved item and shifts later items left before add inserts it at to:
		// for from=1, to=4 on [A,B,C,D,E] the result is [A,C,D,E,B].
		channelList.add(to, channelList.remove(from));
		notifyDataSetChanged();
	}
}
