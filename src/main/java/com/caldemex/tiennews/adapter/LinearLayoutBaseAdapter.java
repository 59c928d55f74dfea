package com.caldemex.tiennews.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Adapter for a LinearLayout used as a list: the layout adds getView(i) for each of the getCount()
 * items. Unlike BaseAdapter, getView builds a new row every time.
 */
public abstract class LinearLayoutBaseAdapter {

	public LinearLayoutBaseAdapter(Context context, List<?> list) {
	}

	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract View getView(int position);
}
