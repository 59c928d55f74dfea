/*
 * Plain value holder for one entry: a type flag, a linkurl string and a qrsrc int. The only
 * constructor assigns all three, so the field initialisers never survive construction.
 */
package com.caldemex.tiennews.model;

public class MoreModel {
	private int type = 0;//区分是二维码还是其他界面跳转
	private String linkurl = "";
	private int qrsrc = 0;
	
	public MoreModel(int type, String linkurl, int qrsrc){
		this.type = type;
		this.linkurl = linkurl;
		this.qrsrc = qrsrc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public int getQrsrc() {
		return qrsrc;
	}

	public void setQrsrc(int qrsrc) {
		this.qrsrc = qrsrc;
	}

}
