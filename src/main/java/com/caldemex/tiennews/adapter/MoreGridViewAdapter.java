/*
 * Backs a grid with one icon per drawable resource id in iconids. A tap on an icon is reported to
 * the registered listener together with its position. getItem returns null and getItemId returns
 * 0, so callers must map a position back to its meaning themselves.
 */
package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldemex.tiennews.taizhou.R;

public class MoreGridViewAdapter extends BaseAdapter{
	private Context context;
	private int [] iconids;
	private onItemClickListener mListener=null;
	
	public MoreGridViewAdapter(Context context, int[] iconids) {
		super();
		this.context = context;
		this.iconids = iconids;
	}

	@Override
	public int getCount() {
		// A null array yields an empty grid instead of an exception.
		return iconids==null?0:iconids.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View currentView, ViewGroup group) {
		HolderView holder=null;
		if(currentView==null){
			holder=new HolderView();
			currentView= LayoutInflater.from(context).inflate(R.layout.item_service_gridview, null);
			holder.iv_item=(ImageView) currentView.findViewById(R.id.iv_item);
			currentView.setTag(holder);
		}else{
			holder=(HolderView) currentView.getTag();
		}
		final int pos = position;
		holder.iv_item.setImageResource(iconids[position]);
		// The click handler is attached only when a listener exists at bind time. A listener set
		// later reaches only cells bound after that, for example after notifyDataSetChanged.
		if (mListener != null)
		{
			holder.iv_item.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					// The listener is checked again at click time because the field can change
					// after binding.
					if (mListener != null)
					{
						mListener.onItemClick(v,pos);
					}
					
				}
			});
		}
		return currentView;
	}
	public class HolderView{
		private ImageView iv_item;
	}
	public interface onItemClickListener
	{
		public void onItemClick(View view,int position);
	}
	public void setOnItemClickListener(onItemClickListener listener)
	{
		mListener = listener;
	}
}
