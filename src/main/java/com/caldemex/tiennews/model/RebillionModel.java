/*
 * Holds one rebellion record as the server returns it. It can be filled field by field through the
 * setters, or in bulk from a JSON object through setRebillionModel. The list and detail screens
 * create one model per JSON entry and read it back through the getters.
 */
package com.caldemex.tiennews.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebillionModel {
	
	private Integer rebellionId;
	private Integer imgnum;
	private String author;
	private String content;
	private String title;
	private String faceurl;
	private String addtime;
	/**
	 * Starts as an empty list so setRebillionModel can append to it directly. Entries are
	 * appended, not replaced, so parsing a second object into the same instance keeps the earlier
	 * URLs.
	 */
	private ArrayList<String> imglist=new ArrayList<String>();
	
	
	public Integer getRebellionId() {
		return rebellionId;
	}
	public void setRebellionId(Integer rebellionId) {
		this.rebellionId = rebellionId;
	}
	public Integer getImgnum() {
		return imgnum;
	}
	public void setImgnum(Integer imgnum) {
		this.imgnum = imgnum;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFaceurl() {
		return faceurl;
	}
	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public ArrayList<String> getImglist() {
		return imglist;
	}
	public void setImglist(ArrayList<String> imglist) {
		this.imglist = imglist;
	}
	
	
	/**
	 * Copies only the keys present in jo, and fields for absent keys keep their current values
	 * (null for a new instance). A value of the wrong type throws JSONException, which is caught
	 * and printed. Fields set before that key keep their new values and later keys are skipped.
	 */
	public void setRebillionModel(JSONObject jo){
		try {
			if (jo.has("rebellionId")) {
				this.rebellionId = jo.getInt("rebellionId");
			}
			if (jo.has("imgnum")) {
				this.imgnum = jo.getInt("imgnum");
			}
			if (jo.has("author")) {
				this.author = jo.getString("author");
			}
			if (jo.has("content")) {
				this.content = jo.getString("content");
			}
			if (jo.has("title")) {
				this.title = jo.getString("title");
			}
			if (jo.has("faceurl")) {
				this.faceurl = jo.getString("faceurl");
			}
			if (jo.has("addtime")) {
				this.addtime = jo.getString("addtime");
			}
			
			if (jo.has("imglist")) {
				JSONArray jsonarray=jo.getJSONArray("imglist");
				for(int i=0; i<jsonarray.length(); i++){
					// Each element is turned into text with toString, so a numeric entry 5 is
					// stored as "5".
					this.imglist.add(jsonarray.get(i).toString());
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

}
