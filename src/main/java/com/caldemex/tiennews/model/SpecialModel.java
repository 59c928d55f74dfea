/*
 * Value holder for one topic: its id, name, brief, headurl string and a list of SpecialItemModel
 * entries, all read and replaced through accessors.
 */
package com.caldemex.tiennews.model;

import java.util.ArrayList;

public class SpecialModel {
	
	//Topicid:专题id
	private int topicid;
	
	//Topicname:专题名称
	private String topicname;
	
	//Brief:简介
	private String brief;
	
	private String headurl;
	
	/**
	 * Null until setSpecialItemList runs; getSpecialItemList returns this same list object, so
	 * edits made by a caller change the model.
	 */
	private ArrayList<SpecialItemModel> specialItemList;

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public ArrayList<SpecialItemModel> getSpecialItemList() {
		return specialItemList;
	}

	public void setSpecialItemList(ArrayList<SpecialItemModel> specialItemList) {
		this.specialItemList = specialItemList;
	}

	public int getTopicid() {
		return topicid;
	}

	public void setTopicid(int topicid) {
		this.topicid = topicid;
	}

	public String getTopicname() {
		return topicname;
	}

	public void setTopicname(String topicname) {
		this.topicname = topicname;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}
}
