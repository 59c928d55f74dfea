/*
 * Lets the user search news by keyword and shows the results a page at a time in a pull-to-refresh
 * list. The submit button, pull-to-refresh and load-more each reset or advance the page counter
 * and then call updateNews. updateNews fetches one page on a background thread into tmpItemList
 * and posts message 1. The handler, on the UI thread, then appends that page to itemList, the list
 * the adapter shows. Tapping a result opens an article screen or a link screen, chosen by the
 * item's target id. Without a network connection the screen shows a notice and closes at once.
 */
package com.caldemex.tiennews.taizhou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.NewsThumbAdapter;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSearchActivity extends Activity {

	/**
	 * The results the adapter displays; only the UI-thread code adds to or clears it.
	 */
	private List<NewsThumbModel> itemList;
	/**
	 * One page handed from the fetch thread to the handler; each fetch replaces it rather than
	 * adding to it.
	 */
	private List<NewsThumbModel> tmpItemList;
	private NewsThumbAdapter adapter;
	private XListView listView;
	private Handler handler;

	private final int PAGE_SIZE = 10;
	/**
	 * 1-based page to fetch next; updateNews turns it into START_NEWSID and then increments it, so
	 * each load-more asks for the following page.
	 */
	private int CURR_PAGE = 1;
	private int NEWS_SORTID = 0;
	/**
	 * Offset of the first result of the requested page, sent with the query.
	 */
	private int START_NEWSID = 0;

	/**
	 * Set from the server's "record" field; when it is 0 or less, no list is parsed.
	 */
	private int DATA_RECORD = PAGE_SIZE;
	/**
	 * Counts the items parsed from the latest response; reset to 0 before each parse.
	 */
	private int DATA_NUM = 0;

	private int CACHE_RECORD = 0;

	private NetworkDetector cd;
	private boolean back = false;

	private Boolean isConnection = false;

	private LayoutInflater inflater;
	private View view;
	private View verr;

	private EditText et_search;
	private String newssearch;
	Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = getLayoutInflater();
		view = inflater.inflate(R.layout.layout_search, null);
		setContentView(view);

		cd = new NetworkDetector(NewsSearchActivity.this);
		isConnection = cd.isConnectingToInternet();

		// The views, adapter and handler are set up only when connected; otherwise they stay unset
		// and the activity finishes right away.
		if (isConnection) {
			et_search = (EditText) findViewById(R.id.et_search);

			listView = (XListView) findViewById(R.id.searchlist);

			handler = createHandler();

			itemList = new ArrayList<NewsThumbModel>();

			RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(mGoBack);

			btn_submit = (Button) findViewById(R.id.btn_submit);
			btn_submit.setOnClickListener(mGoSubmit);

			adapter = new NewsThumbAdapter(NewsSearchActivity.this,
					isConnection, itemList);
			adapter.setScreenWidth(Utils.getWindowsWidth(NewsSearchActivity.this));

			listView.setPullRefreshEnable(false);
			listView.setAdapter(adapter);

			listView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// Pull-to-refresh restarts at page 1 and empties the list first, so the
					// fetched page replaces the old results rather than adding to them. No new
					// search starts until the page is in.
					CURR_PAGE = 1;
					START_NEWSID = 0;
					itemList.clear();
					adapter.notifyDataSetChanged();
					btn_submit.setEnabled(false);
					updateNews();
					listView.setPullLoadEnable(false);
				}

				@Override
				public void onLoadMore() {
					btn_submit.setEnabled(false);
					updateNews();
					listView.setPullRefreshEnable(false);
				}
			});

			adapter.setOnLeftItemClickListener(new NewsThumbAdapter.onLeftItemClickListener() {

				@Override
				public void onLeftItemClick(View v, int position) {

					int index = position;

					// Target id 0 opens the article by its news id, 1 opens the item's link URL
					// with its title and picture, and any other value does nothing.
					if (itemList.get(index).getTargetid() == 0) {
						Intent intent = new Intent();
						intent.putExtra(
								"newsId",
								Integer.toString(itemList.get(index)
										.getNewsId().intValue()));
						// NEWS_SORTID is never changed in this class, so this is always 0.
						intent.putExtra("sortId", NEWS_SORTID);
						intent.setClass(NewsSearchActivity.this,
								NewsByLinkActivity.class);
						startActivity(intent);
					} else if (1 == itemList.get(index).getTargetid()) {
						Intent intent = new Intent();
						intent.putExtra("linkurl", itemList.get(index)
								.getLinkurl());
						intent.putExtra("title", itemList.get(index).getTitle());
						intent.putExtra("imgurl", itemList.get(index)
								.getPicUrl());
						intent.putExtra("isNews", true);
						intent.setClass(NewsSearchActivity.this,
								LinkNewsActivity.class);
						startActivity(intent);
					}
				}
			});

			// Pull-to-refresh and load-more both start off; message 1 turns them on once a first
			// search returns.
			listView.setPullLoadEnable(false);
		} else {
			Toast.makeText(NewsSearchActivity.this,
					getString(R.string.not_connect), Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Message 1 is sent by updateNews after each fetch. It re-enables the submit
				// button, which onClick, refresh and load-more disabled, and appends the fetched page.
				switch (msg.what) {
				case 1:
					btn_submit.setEnabled(true);
					// An empty page leaves the list as it is and shows a toast saying there is no
					// more data; the gestures are re-enabled in both branches.
					if (tmpItemList != null && tmpItemList.size() > 0) {
						itemList.addAll(tmpItemList);
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						listView.stopRefresh();
						listView.stopLoadMore();
						listView.setPullLoadEnable(true);
						listView.setPullRefreshEnable(true);
					} else {
						listView.stopRefresh();
						listView.stopLoadMore();
						listView.setPullLoadEnable(true);
						listView.setPullRefreshEnable(true);
						Toast.makeText(NewsSearchActivity.this, "已经是全部数据了！",
								Toast.LENGTH_SHORT).show();
					}
					// If nothing has been found at all, the list is hidden and both gestures stay
					// off, so the next search has to start from the button.
					if (itemList == null || itemList.isEmpty()) {
						listView.setVisibility(View.GONE);
						listView.setPullLoadEnable(false);
						listView.setPullRefreshEnable(false);
					}
					break;
				default:
					break;
				}

			}

		};

		return handler;
	}

	/**
	 * Called from the fetch thread so it can post to the handler created on the UI thread.
	 */
	public Handler getHandler() {
		return this.handler;
	}

	View.OnClickListener mGoSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String hint = "";
			boolean err = false;

			newssearch = et_search.getText().toString();
			// The button stays disabled until message 1 arrives or validation fails. This allows
			// only one fetch at a time; refresh and load-more disable it too.
			btn_submit.setEnabled(false);

			// The keyword must be 1 to 30 characters. A 31-character entry, for example, focuses
			// the field, re-enables the button and shows the too-long message in an alert.
			if (newssearch.length() == 0) {
				if (!err)
					et_search.requestFocus();
				hint += "请输入关键字！\n";
				err = true;
			} else if (newssearch.length() > 30) {
				if (!err)
					et_search.requestFocus();
				hint += "输入的关键字超过30个字符！\n";
				err = true;
			}

			if (!err) {
				if (itemList != null) {
					itemList.clear();
					adapter.notifyDataSetChanged();
				}
				// A new search restarts at page 1 and clears the old results, so pages from
				// different keywords don't mix.
				CURR_PAGE = 1;
				START_NEWSID = 0;
				updateNews();

				// Hides the soft keyboard so the results list can be seen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			} else {
				btn_submit.setEnabled(true);
				Utils.showAlertDialog(NewsSearchActivity.this, "提示信息", hint,
						false);
			}
		}
	};

	/**
	 * 返回键
	 */
	View.OnClickListener mGoBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back is never set in this class, so the back key always finishes the activity.
			if (back) {
				setContentView(view);
			} else {
				this.finish();
			}
		}

		return false;
	}

	/**
	 * 获取Json数据
	 */
	private ArrayList<NewsThumbModel> getJsonNewsList() {
		// This local list shadows the field; the fetch thread builds a fresh list and never
		// touches the one on screen.
		ArrayList<NewsThumbModel> itemList = new ArrayList<NewsThumbModel>();
		JsonHttp jsonHttp = new JsonHttp();
		String result = jsonHttp.GetNewsListBySearch("GetNewsListBySearch",
				newssearch, PAGE_SIZE, START_NEWSID);

		// A null or empty response returns an empty list, which the handler reports as no more
		// data.
		if (result != null && !"".equals(result)) {
			try {
				DATA_NUM = 0;
				JSONObject jsonObject = new JSONObject(result);
				int retCode = jsonObject.getInt("ret");

				// Only ret 1 is parsed. Any other code yields an empty list, and a JSON error
				// partway through keeps the items parsed before it.
				if (retCode == 1) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					DATA_RECORD = dataObject.getInt("record");
					if (DATA_RECORD > 0) {
						JSONArray jsonArray = dataObject.getJSONArray("list");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = (JSONObject) jsonArray.opt(i);

							int newsId = jo.getInt("newsid");
							String title = jo.getString("title");
							String addtime = jo.getString("addtime");

							int targetid = jo.getInt("targetid");
							String linkurl = jo.getString("linkurl");

							String picurl = jo.getString("picurl");
							int typeid = jo.getInt("typeid");

							NewsThumbModel models = new NewsThumbModel();
							models.setNewsId(newsId);
							models.setTitle(title);
							models.setAddtime(addtime);
							models.setTypeid(0);

							models.setTargetid(targetid);
							models.setLinkurl(linkurl);

							models.setPicUrl(picurl);
							models.setTypeid(typeid);

							itemList.add(models);
							DATA_NUM++;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!itemList.isEmpty() && itemList.size() < DATA_NUM) {
				for (int i = itemList.size(); i < DATA_NUM; i++) {
					itemList.add(itemList.get(DATA_NUM - 1 - i));
				}
			}
		}

		return itemList;
	}

	private void updateNews() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// For example, CURR_PAGE 3 with PAGE_SIZE 10 gives START_NEWSID 20, the 21st
				// result.
				START_NEWSID = CURR_PAGE * PAGE_SIZE - PAGE_SIZE;

				tmpItemList = getJsonNewsList();

				// The page counter advances even when the page comes back empty.
				CURR_PAGE++;

				Message message = new Message();
				message.what = 1;
				// Message 1 runs on the UI thread, where itemList and the views may be changed.
				NewsSearchActivity.this.getHandler().sendMessage(message);
			}
		}).start();
	}
}
