package com.caldemex.tiennews.model;

/**
 * One comment row, used by the news comment list and by the user's own comment list.
 */
public class CommentThumbModel {
	private int commentid;
	private int newsid;
	private String content;
	private String addtime;//已经转换成"n分钟前"等
	private String title;//所评论新闻的标题
	private String ispost;//"1"为已审核
	private String nickname;
	private String faceurl = "";

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getNewsId() {
		return newsid;
	}

	public void setNewsId(int newsId) {
		this.newsid = newsId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIspost() {
		return ispost;
	}

	public void setIspost(String ispost) {
		this.ispost = ispost;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}
}
