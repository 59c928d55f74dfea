/*
 * Lists rebellion records page by page with pull-to-refresh and load-more, and opens the detail
 * screen or the report screen on tap. Each fetch runs on a worker thread, which stores its page in
 * tmpItemList and posts message 1. The handler on the main thread appends that page to itemList,
 * which the adapter shares, and records the new offset. Paging is by offset: START_NEWSID is the
 * number of items already shown and is sent with PAGE_SIZE. Without a network at creation, no
 * views are wired and only a toast appears.
 */
package com.caldemex.tiennews.taizhou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.RebillionAdapter;
import com.caldemex.tiennews.common.AsyncTaskListener;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.model.RebillionModel;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebillionListActivity extends Activity{
	// 列表数据
	private List<RebillionModel> tmpItemList;
	/**
	 * The same list instance the adapter was given, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<RebillionModel> itemList;

	private XListView listView;
	private RebillionAdapter adapter;
    private RelativeLayout btn_rb;  //爆料
	
	private static final int PAGE_SIZE = 10; // 分页大小
	private int CURR_PAGE = 1; // 当前页码
	private int NEWS_SORTID = 0; // 新闻分类ID
	/**
	 * Offset of the next page: after two full pages of 10 it is 20, and refresh sets it back to 0.
	 */
	private int START_NEWSID = 0; // 开始 的新闻编号
	private int DATA_RECORD = PAGE_SIZE; // 有效记录
	/**
	 * Counts the entries parsed from the latest non-empty response, reset to 0 at the start of
	 * each such response.
	 */
	private int DATA_NUM = 0; // 有效记录数量
	private int CACHE_RECORD = 0; // 缓存记录
	private Handler handler;
	private LayoutInflater inflater;

	private View loading;
	private View nodata;

	private boolean refreshable;
	private boolean mAsyncTaskFree;
	private NetworkDetector cd;
	private Boolean isConnection = false;
	private boolean isSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rebillion);
		cd = new NetworkDetector(this);
		isConnection = cd.isConnectingToInternet();
		
		inflater = getLayoutInflater();
		// Both placeholder views are inflated before the connectivity check but are attached
		// beside the list only in initView.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				// 无数据
				nodata = inflater.inflate(R.layout.item_nodata, null);
				nodata.setLayoutParams(lp);
				// 正在加载
				loading = inflater.inflate(R.layout.item_loading, null);
				loading.setLayoutParams(lp);

		if (isConnection) {

			initView();
			updateNews();
		}else{
			isSuccess = false;
			Toast.makeText(RebillionListActivity.this, getString(R.string.not_connect), Toast.LENGTH_LONG).show();
		}
	}
	
	private void initView() {
		listView = (XListView) findViewById(R.id.lv_thumb);
		btn_rb = (RelativeLayout) findViewById(R.id.btn_rb);
		btn_rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(RebillionListActivity.this, BaoliaoActivity.class));
			}
		});

		itemList = new ArrayList<RebillionModel>();
		adapter = new RebillionAdapter(this, isConnection, itemList);
		adapter.setOnLeftItemClickListener(new RebillionAdapter.onLeftItemClickListener() {
			@Override
			public void onLeftItemClick(View v, int index) {
				startActivity(new Intent()
						.setClass(RebillionListActivity.this, RebillionInfoActivity.class)
						.putExtra("rebellionId",itemList.get(index).getRebellionId()));
			}
		});

		handler = createHandler();
		refreshable = true;
		mAsyncTaskFree = true;
		
		listView.setAdapter(adapter);
		// The placeholders go into the list's parent so setEmptyView can show one in the list's
		// place. loading shows until the first page arrives, and nodata replaces it if that page
		// is empty.
		loading.setVisibility(View.GONE);
		nodata.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(loading);
		((ViewGroup) listView.getParent()).addView(nodata);
		listView.setEmptyView(loading);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh resets the offset and empties the list before fetching, so the reply
				// becomes the new first page. Load-more stays off until the handler turns it back
				// on.
				CURR_PAGE = 1;
				START_NEWSID = 0;
				itemList.clear();
				adapter.notifyDataSetChanged();
				updateNews();
				listView.setPullLoadEnable(false);
			}

			@Override
			public void onLoadMore() {
				// Refresh stays disabled until the handler receives the next page.
				listView.setPullRefreshEnable(false);
				updateNews();
			}
		});
		// Load-more starts disabled and is first enabled once a page has been handled.
		listView.setPullLoadEnable(false);
	}
	
	private Handler createHandler() {
	    Handler handler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case 1:
	          if (tmpItemList != null) {
	            itemList.addAll(tmpItemList);
	            adapter.notifyDataSetChanged();
	            // The callback sets mAsyncTaskFree back to true when postExec is called on it.
	            adapter.setCallBack(new AsyncTaskListener() {
	              @Override
	              public void postExec() {
	                mAsyncTaskFree = true;
	              }
	            });
	            adapter.doSth();
	            loading.setVisibility(View.GONE);
	            refreshable = true;
	            listView.stopRefresh();
	            listView.stopLoadMore();
	            // The offset follows the list size, so a short page of 4 after 20 items gives 24.
	            START_NEWSID = itemList.size();
	            listView.setPullLoadEnable(true);
	            listView.setPullRefreshEnable(true);
	            if (itemList == null || itemList.isEmpty()) {
	              listView.setEmptyView(nodata);
	              loading.setVisibility(View.GONE);
	            }
	          } else {
	            Toast.makeText(getApplicationContext(), "已经是全部数据了！", Toast.LENGTH_LONG).show();
	          }
	          break;
	        default:
	          break;
	        }
	      }
	    };
	    return handler;
	  }
	
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Each call starts a new worker thread. It fetches, waits 500 ms, and then posts message 1.
	 * Refresh and load-more each turn the other off until then, so one fetch runs at a time.
	 */
	private void updateNews() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// tmpItemList is written on this thread and read in handleMessage; sending the
				// message afterwards orders the read after the write.
				tmpItemList = getJsonNewsList();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message message = new Message();
				message.what = 1;
				getHandler().sendMessage(message);
			}
		}).start();
	}
	
   private ArrayList<RebillionModel> getJsonNewsList() {
	        ArrayList<RebillionModel> itemList = new ArrayList<RebillionModel>();
	        JsonHttp jsonHttp=new JsonHttp();
			try {

				// Requests PAGE_SIZE records starting at the current START_NEWSID.
				String result=jsonHttp.GetRebillionList("GetRebellionList",PAGE_SIZE,START_NEWSID);
		        if(result!=null&&!"".equals(result)){
		        	DATA_NUM = 0;
		        	JSONObject jsonObject=new JSONObject(result);
			         if(jsonObject.getInt("ret")==1){
			        	 JSONObject dataObject=jsonObject.getJSONObject("data");
			        	 DATA_RECORD=dataObject.getInt("record");
				         // With a record count of 0 or less, or ret other than 1, the returned
				         // list stays empty.
				         if(DATA_RECORD>0){
					          JSONArray jsonArray = dataObject.getJSONArray("list");
					          for (int i = 0; i < jsonArray.length(); i++) {
					        	  // Each element is taken as a JSON object and parsed into its own
					        	  // new model.
					        	  JSONObject jo=(JSONObject) jsonArray.opt(i);
					        	  RebillionModel rebillionModel=new RebillionModel();
					        	  rebillionModel.setRebillionModel(jo);
					        	  itemList.add(rebillionModel);
					              DATA_NUM += 1;
					          }
				         }
			         }
		        } 
			} catch (JSONException e) {
				// On a JSON error the entries already parsed are still returned, so a partial page
				// is appended.
				e.printStackTrace();
			}
			return itemList;
	 }
		

}
