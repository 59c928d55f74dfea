package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.caldemex.tiennews.adapter.ChannelAdapter;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.DragGrid;
import com.caldemex.tiennews.model.ChannelItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目管理：上面是我的频道(DragGrid，拖动排序)，下面是更多频道。点击栏目在两者之间移动，首页(kindid 1)不能移除。
 * 离开时把选择按 Utils.initChannel 的格式写回 "User" 的 channel，并返回 RESULT_OK。
 */
public class ChannelActivity extends Activity {
	private ArrayList<ChannelItemModel> userChannelList = new ArrayList<ChannelItemModel>(); // 我的频道
	private ArrayList<ChannelItemModel> otherChannelList = new ArrayList<ChannelItemModel>(); // 更多频道
	private ChannelAdapter userAdapter;
	private ChannelAdapter otherAdapter;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_channel);
		preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(preferences.getString(Utils.CHANNEL, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				(item.getInt("selected") == 1 ? userChannelList : otherChannelList).add(Utils.fromJson(item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DragGrid userGridView = (DragGrid) findViewById(R.id.userGridView);
		GridView otherGridView = (GridView) findViewById(R.id.otherGridView);
		userAdapter = new ChannelAdapter(this, userChannelList);
		otherAdapter = new ChannelAdapter(this, otherChannelList);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemMoveListener(new DragGrid.OnItemMoveListener() {
			@Override
			public void onItemMove(int from, int to) {
				userAdapter.exchange(from, to);
			}
		});
		userGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 首页一直在我的频道里
				if (userChannelList.get(position).getChannelId() != 1) {
					otherChannelList.add(userChannelList.remove(position));
					userAdapter.notifyDataSetChanged();
					otherAdapter.notifyDataSetChanged();
				}
			}
		});
		otherGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				userChannelList.add(otherChannelList.remove(position));
				userAdapter.notifyDataSetChanged();
				otherAdapter.notifyDataSetChanged();
			}
		});

		RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 保存：选中的按用户顺序在前，未选中的在后
		JSONArray array = new JSONArray();
		try {
			for (ChannelItemModel cim : userChannelList) {
				array.put(Utils.toJson(cim, 1));
			}
			for (ChannelItemModel cim : otherChannelList) {
				array.put(Utils.toJson(cim, 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		preferences.edit().putString(Utils.CHANNEL, array.toString()).commit();
		setResult(RESULT_OK);
		finish();
	}
}
