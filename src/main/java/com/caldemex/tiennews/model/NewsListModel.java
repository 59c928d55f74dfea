/*
 * Mutable value holder for one news list row: a title, a brief text, a numeric news id and a video
 * flag, all read and written through accessors.
 */
package com.caldemex.tiennews.model;

public class NewsListModel {
	private String m_title;
	private String m_brief;
	private int    m_newsid;
	private boolean m_video;

	public int getNewsId() {
		return m_newsid;
	}

	public void setNewsId(int newsId) {
		this.m_newsid = newsId;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		this.m_title = title;
	}

	public String getBrief() {
		return m_brief;
	}

	public void setBrief(String brief) {
		this.m_brief = brief;
	}
	
	/**
	 * Returns false for a row whose setVideo was never called.
	 */
	public boolean getVideo(){
		return m_video;
	}
	
	public void setVideo(boolean video){
		this.m_video = video;
	}
}
