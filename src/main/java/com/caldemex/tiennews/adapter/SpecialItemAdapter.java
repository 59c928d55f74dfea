/*
 * Shows a grid of plain text cells, one per string in itemList, and reports taps through its own
 * onItemClickListener. getView binds the text and installs a fresh click handler that captures the
 * cell's position. setOnItemClickListener stores the single receiver that those handlers call.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldemex.tiennews.taizhou.R;

import java.util.ArrayList;

/**
 * 专题栏目格子：每个栏目名一格。The grid has no OnItemClickListener, so clicks are fired from the
 * cells to onItemClickListener with the cell position.
 */
public class SpecialItemAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> itemList;
	private onItemClickListener mListener=null;

	public SpecialItemAdapter(Context context, ArrayList<String> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View currentView, ViewGroup group) {
		if(currentView==null){
			currentView= LayoutInflater.from(context).inflate(R.layout.item_grid_text, null);
		}
		TextView tv_item=(TextView) currentView.findViewById(R.id.tv_item);
		tv_item.setText(itemList.get(position));
		// A new listener is set on every bind, so a recycled cell reports its current position and
		// not the one it was first inflated for.
		currentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Taps are ignored until setOnItemClickListener is called, and again after it is
				// given null.
				if (mListener != null)
				{
					mListener.onItemClick(v,position);
				}
			}
		});
		return currentView;
	}

	public interface onItemClickListener
	{
		public void onItemClick(View view,int position);
	}
	public void setOnItemClickListener(onItemClickListener listener)
	{
		// Replaces any earlier listener; handlers read mListener at tap time, so cells already on
		// screen use the new one.
		mListener = listener;
	}
}
