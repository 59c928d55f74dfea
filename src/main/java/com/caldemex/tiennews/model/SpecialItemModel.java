package com.caldemex.tiennews.model;

import java.util.ArrayList;

/**
 * One section of a topic and its news.
 */
public class SpecialItemModel {
	private ArrayList<NewsThumbModel> newsList;

	public void setNewsList(ArrayList<NewsThumbModel> newsList) {
		this.newsList = newsList;
	}
}
