/*
 * Carries the data for one news thumbnail entry: up to three picture URLs, a title, ids, an add
 * time, comment text, label fields, a link and flags that decide what opening the entry does. It
 * has no logic of its own, and each field is filled and read only through its matching accessor.
 */
package com.caldemex.tiennews.model;

public class NewsThumbModel {
	private String m_picurl;
	private String m_picurl2;
	private String m_picurl3;
	private String m_title;
	/**
	 * Boxed, so getNewsId returns null until setNewsId is called.
	 */
	private Integer m_newsid;
	private String addtime;
	private String comments;
	/**
	 * Stored boxed but read as int: getTypeid unboxes it, so it throws NullPointerException if
	 * called before setTypeid.
	 */
	private Integer typeid;
    /**
     * Also boxed, so getTopicid may return null.
     */
    private Integer m_topicid;
	private String labelname;
	private int    labelid;
	private int    labelcolor;
	private String  linkurl;
	private boolean iscomment;
	private int targetid;//当iscomment = true时，代表打开的时哪个页面，0为打开url,1为打开列表页面，2为打开新闻详细
	private boolean specialtype = false;
	
	public int getTargetid() {
		return targetid;
	}

	public void setTargetid(int targetid) {
		this.targetid = targetid;
	}

	public boolean getIscomment(){
		return iscomment;
	}
	
	public void setIscomment(boolean iscomment){
		this.iscomment = iscomment;
	}
	
	public String getLinkurl(){
		return linkurl;
	}
	
	public String getLabelname() {
		return labelname;
	}

	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}

	public int getLabelcolor() {
		return labelcolor;
	}

	public void setLabelcolor(int labelcolor) {
		this.labelcolor = labelcolor;
	}

	public void setLinkurl(String linkurl){
		this.linkurl = linkurl;
	}

	public Integer getNewsId() {
		return m_newsid;
	}

	public void setNewsId(Integer newsId) {
		this.m_newsid = newsId;
	}

	/**
	 * Returns null until setPicUrl runs; the second and third picture URLs are set independently
	 * of the first.
	 */
	public String getPicUrl() {
		return m_picurl;
	}

	public void setPicUrl(String picUrl) {
		this.m_picurl = picUrl;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		this.m_title = title;
	}

	public String getPicUrl2() {
		return m_picurl2;
	}

	public void setPicUrl2(String m_picurl2) {
		this.m_picurl2 = m_picurl2;
	}

	public String getPicUrl3() {
		return m_picurl3;
	}

	public void setPicUrl3(String m_picurl3) {
		this.m_picurl3 = m_picurl3;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getTypeid() {
		return typeid;
	}

	/**
	 * Takes an int, so once this has run the stored Integer is never null.
	 */
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public Integer getTopicid() {
		return m_topicid;
	}

	public void setTopicid(Integer m_topicid) {
		this.m_topicid = m_topicid;
	}

	public int getLabelid() {
		return labelid;
	}

	public void setLabelid(int labelid) {
		this.labelid = labelid;
	}

	public boolean isSpecialtype() {
		return specialtype;
	}

	public void setSpecialtype(boolean specialtype) {
		this.specialtype = specialtype;
	}
	
	
}
