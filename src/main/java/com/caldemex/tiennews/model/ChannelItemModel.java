package com.caldemex.tiennews.model;

import android.support.v4.app.Fragment;

/**
 * One news channel (column). The fragment is kept only in memory; id and name are what the
 * stored channel selection holds.
 */
public class ChannelItemModel {
	private int channelId;//kindid
	private String channelName;//title
	private Fragment channelFragment;//该栏目的布局，未创建时为null

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Fragment getChannelFragment() {
		return channelFragment;
	}

	public void setChannelFragment(Fragment channelFragment) {
		this.channelFragment = channelFragment;
	}
}
