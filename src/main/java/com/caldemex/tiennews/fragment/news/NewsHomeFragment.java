/*
 * Shows the home news screen for one news category: a header with an auto-advancing picture pager
 * and dot indicator sits above a pull-to-refresh list of news pages loaded from a web service.
 * When online, onCreateView builds the header, then calls getFocusList and initViewPager.
 * getFocusList parses the focus pictures on a background thread and sends message 2, whose
 * handling runs initPagerChild, initPoint and initFocusImage in that order. initFocusImage
 * attaches the list adapter and calls updateNews, which fetches one page on another thread and
 * sends message 1 to append it. Background threads pass results to the UI thread only through the
 * handler, using msg.obj or the shared tmpItemList field, while START_NUM and refreshable carry
 * paging state between loads.
 */
package com.caldemex.tiennews.fragment.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldemex.tiennews.adapter.NewsThumbAdapter;
import com.caldemex.tiennews.adapter.ViewPagerAdapter;
import com.caldemex.tiennews.common.ImageLoader;
import com.caldemex.tiennews.common.JsonHttp;
import com.caldemex.tiennews.common.NetworkDetector;
import com.caldemex.tiennews.common.Utils;
import com.caldemex.tiennews.control.MyFocusImage;
import com.caldemex.tiennews.model.NewsThumbModel;
import com.caldemex.tiennews.taizhou.LinkNewsActivity;
import com.caldemex.tiennews.taizhou.NewsByLinkActivity;
import com.caldemex.tiennews.taizhou.R;
import com.caldemex.tiennews.taizhou.SpecialActivity;
import com.caldemex.tiennews.xlist.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */

public class NewsHomeFragment extends Fragment {
    private LayoutInflater layoutInflater;
    private View headview;
    /**
     * Holds one dot per focus picture; initPagerChild empties it and initPoint refills it.
     */
    private LinearLayout ll_point;// 页数容器
    /**
     * Its height is set to frameHeight in initFocusImage, after initPagerChild has computed that
     * value.
     */
    private FrameLayout frameLayout;// 焦点

    private NewsThumbAdapter adapter;
    private View rootView;// 首页主控件

    /**
     * Items shown by the list adapter, changed only on the UI thread: message 1 appends to it and
     * onRefresh clears it.
     */
    private List<NewsThumbModel> itemList;// 新闻数据集合
    /**
     * Latest page fetched by updateNews's background thread; it is replaced on each load, not
     * appended, and message 1 copies it into itemList.
     */
    private List<NewsThumbModel> tmpItemList;
    /**
     * Sent to GetNewsList as the page size, with START_NUM as the offset.
     */
    private int PAGE_SIZE = 10;
    private int NEWS_SORTID = 0;// 首页新闻分类
    /**
     * Reset to 0 by onRefresh and set to itemList.size() after message 1 finds a non-empty list.
     */
    private int START_NUM = 0;// 开始索引
    private int FOCUS_NUM = 5;// 焦点图片的个数
    private LinearLayout loading;// 正在加载
    /**
     * False while a page load runs: updateNews clears it, and message 1 sets it back.
     */
    private boolean refreshable; // 正在刷新
    private boolean isWaitThread = false;
    /**
     * Set to false only when onCreateView finds no connection on its first run; read through
     * isSuccess().
     */
    private boolean isSuccess = true;
    private int pointWidth = 0;
    private boolean isInit = false;
    /**
     * Re-read on every onCreateView and also passed to NewsThumbAdapter.
     */
    private Boolean isConnection = false;
    private NetworkDetector networkDetector;
    private MyFocusImage listView;
    private int frameHeight;
    // 焦点信息
    private TextView focusTitle;// 焦点标题

    // viewpager图片
    private ViewPager viewPager;
    private ViewPagerAdapter viewpagerAdapter;
    /**
     * Each map has the keys newsId, title, picUrl, linkurl and targetid. Pager pages, dots and the
     * focus title all index into this list, and only message 2 replaces its contents.
     */
    private ArrayList<Map<String, Object>> focusList;
    private ArrayList<ImageView> imageViews;
    /**
     * One ImageView per focusList entry, at the same index; this is the list that viewpagerAdapter
     * shows.
     */
    private ArrayList<View> focusViews;// 幻灯片图
    private int screenWidth;// 屏幕宽度

    private Handler handler;
    /**
     * Exists only when the first onCreateView found a connection; onDestroy cancels it.
     */
    private Timer timer;// 定时器

    public NewsHomeFragment() {
    }

    /**
     * Used when the host builds the fragment for one category; onCreate restores the same two
     * values from the arguments.
     */
    public NewsHomeFragment(int sortId) {
        this.NEWS_SORTID = sortId;
        pointWidth = 150;
        // Kept in the arguments, which onCreate reads back when the system recreates the fragment
        // with the no-argument constructor.
        Bundle args = new Bundle();
        args.putInt("sortId", sortId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        networkDetector = new NetworkDetector(getActivity());
        // The check runs on every view creation, but the setup below runs only while rootView is
        // null, so a fragment first shown offline keeps its empty layout.
        isConnection = networkDetector.isConnectingToInternet();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_newshome, container, false);
            if (isConnection) {
                layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                headview = layoutInflater.inflate(R.layout.layout_focus, null);
                viewPager = (ViewPager) headview.findViewById(R.id.viewpager);
                // Must run before initPagerChild and initFocusImage, which size the pictures and
                // the title from screenWidth.
                getScreenWidth();
                ll_point = (LinearLayout) headview.findViewById(R.id.ll_point);
                frameLayout = (FrameLayout) headview.findViewById(R.id.fl_focus);
                focusViews = new ArrayList<>();
                // initPagerChild later refills this same focusViews list and calls
                // notifyDataSetChanged, instead of building a new adapter.
                viewpagerAdapter = new ViewPagerAdapter(focusViews);
                viewPager.setAdapter(viewpagerAdapter);

                // Created here on the UI thread, before getFocusList starts, so the background
                // thread posts message 2 to this handler.
                handler = createHandler();

                focusList = new ArrayList<Map<String, Object>>();
                itemList = new ArrayList<NewsThumbModel>();

                // getFocusList returns at once. The remaining list setup waits for message 2,
                // while initViewPager starts the timer right away.
                getFocusList();
                initViewPager();
            } else {
                isSuccess = false;
                Toast.makeText(getActivity(), getActivity().getString(R.string.not_connect), Toast.LENGTH_LONG).show();
            }
        }
        // 缓存的rootView需要判断是否已经被加载过parent,如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // A view can have only one parent, and adding the cached rootView to a new container
            // while it is still attached throws IllegalStateException.
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the sortId constructor was used, so a recreated fragment gets
        // back the same category and title margin.
        if (getArguments() != null) {
            NEWS_SORTID = getArguments().getInt("sortId");
            pointWidth = 150;
        }
        LayoutInflater.from(getActivity());
    }

    // 取得屏幕宽度
    @SuppressLint("NewApi")
    void getScreenWidth() {
        Point size = new Point();
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        // Width in pixels, used for the picture height, the list thumbnails and the focus title
        // width.
        screenWidth = size.x;
    }

    // 初始化焦点图片
    @SuppressLint("InflateParams")
    private void initFocusImage() {
        // Reached only through initPoint whenever focusList is non-empty, so this runs on the
        // first load and again after each refresh, rebuilding the adapter and listeners each time.
        loading = (LinearLayout) rootView.findViewById(R.id.loading);
        listView = (MyFocusImage) rootView.findViewById(R.id.lv_focusList);

        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = frameHeight;
        frameLayout.setLayoutParams(layoutParams);

        adapter = new NewsThumbAdapter(getActivity(), isConnection, itemList);
        adapter.setScreenWidth(screenWidth);
        // Removing before adding keeps a single header when this method runs again after a
        // refresh.
        listView.removeHeaderView(headview);
        listView.addHeaderView(headview);
        listView.setAdapter(adapter);
        refreshable = true;// 控制刷新变量true,false

        listView.setViewPager(viewPager, focusList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 0=header,header占用两个位置
                if (position > 1) {
                    // For example, position 2 is itemList index 0. Positions that map past the end
                    // of itemList are ignored.
                    position = position - 2;// 减去header占用的位置
                    if (position < itemList.size()) {
                        // 专题 topicId
                        if (itemList.get(position).getTopicid() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("topicId", itemList.get(position).getTopicid());
                            intent.setClass(getActivity(), SpecialActivity.class);
                            getActivity().startActivity(intent);
                        } else if (itemList.get(position).getTargetid() == 0) {// 判断是否是跳转到内容新闻
                            Intent intent = new Intent();
                            intent.putExtra("newsId", Integer.toString(itemList.get(position).getNewsId()));
                            intent.putExtra("sortId", NEWS_SORTID);
                            intent.setClass(getActivity(), NewsByLinkActivity.class);
                            getActivity().startActivity(intent);
                        } else if ((1 == itemList.get(position).getTargetid())) {// 是否跳转到外部新闻
                            Intent intent = new Intent();
                            intent.putExtra("linkurl", itemList.get(position).getLinkurl());
                            intent.putExtra("title", itemList.get(position).getTitle());
                            intent.putExtra("imgurl", itemList.get(position).getPicUrl());
                            intent.putExtra("isNews", true);
                            intent.setClass(getActivity(), LinkNewsActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }

                }

            }
        });

        updateNews();// 加载数据
        // pointWidth is 150 from the sort-id constructor (or its arguments) and 0 without. Below 1080 px
        // it becomes 100, e.g. 720 - 100 = 620 px for the title.
        if (screenWidth < 1080)
            pointWidth = 100;
        int titlWidth = screenWidth - pointWidth;

        focusTitle = (TextView) rootView.findViewById(R.id.tv_title);
        // focusList has at least one entry here, because this method is reached only through
        // initPagerChild's non-empty branch.
        focusTitle.setText(focusList.get(0).get("title").toString());
        focusTitle.setWidth(titlWidth);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A load still running ends this refresh with its own message 1; two loads at once
                // would both write tmpItemList and START_NUM.
                if (!refreshable) {
                    return;
                }
                // A refresh restarts at offset 0 and empties the list at once. Message 2 from
                // getFocusList then rebuilds the pager and, through initFocusImage, reloads page
                // one.
                START_NUM = 0;
                listView.setPullLoadEnable(false);// 将加载更多设置为false,数据加载好之后设置为true
                itemList.clear();
                adapter.notifyDataSetChanged();
                getFocusList();
            }

            @Override
            public void onLoadMore() {
                // Fetches the page at START_NUM; pull-load is only turned on after message 1 has
                // set that offset.
                updateNews();

            }
        });
        // Load-more starts off; message 1 turns it on after a non-empty page.
        listView.setPullLoadEnable(false);
    }

    // 滑动切换定时器
    void initViewPager() {
        // A daemon timer, first firing after 5 s and then every 5 s. The pager is changed through
        // runOnUiThread because views may only be touched on the UI thread.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int currentPage = viewPager.getCurrentItem();
                        // Wraps around: with 5 pictures, page 4 goes back to 0 and any other page
                        // moves forward by one.
                        if (currentPage == focusViews.size() - 1) {
                            currentPage = 0;
                        } else {
                            currentPage = currentPage + 1;
                        }
                        viewPager.setCurrentItem(currentPage);

                    }
                });
            }
        }, 5000, 5000);

        // 监听焦点切换事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 设置当前焦点圆点
                setPoint(position);
                // 设置标题
                focusTitle = (TextView) rootView.findViewById(R.id.tv_title);
                focusTitle.setText(focusList.get(position).get("title").toString());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    // 初始化焦点图片
    void initPagerChild() {
        // An empty focusList leaves the old pictures and dots in place; at the first start nothing
        // after this point runs, so the news list is never set up.
        if (focusList.size() > 0) {
            ll_point.removeAllViews();
            focusViews.clear();
            ImageLoader imageLoader = new ImageLoader(getActivity());
            for (int i = 0; i < focusList.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 设置默认的焦点图片,如果获取不到图片则设置默认的
                Bitmap bitmapDefault = BitmapFactory.decodeResource(getResources(), R.drawable.ic_thumb);
                String url = focusList.get(i).get("picUrl").toString();

                Utils.getBitmap(bitmapDefault, screenWidth);
                // 16:9 height from the screen width, with integer division: 1080 gives 607, 720
                // gives 405.
                frameHeight = screenWidth * 9 / 16;// 适配焦点图片
                imageView.setImageBitmap(bitmapDefault);
                imageLoader.disPlayImage(url, imageView);

                // The index is captured for the click listener, which reads this entry's targetid
                // from the map's string form each time it is clicked.
                final int index = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 内部跳转到新闻内容页新闻连接点击
                        if (0 == Integer.valueOf(focusList.get(index).get("targetid").toString())) {
                            int newsId = Integer.valueOf(focusList.get(index).get("newsId").toString());
                            Intent intent = new Intent();
                            intent.putExtra("newsId", Integer.toString(newsId));
                            intent.setClass(getActivity(), NewsByLinkActivity.class);
                            startActivity(intent);
                        }// 外部跳转到新闻连接页新闻连接点击
                        else if (1 == (Integer.valueOf(focusList.get(index).get("targetid").toString()))) {
                            String linkurl = focusList.get(index).get("linkurl").toString();
                            String title = focusList.get(index).get("title").toString();
                            Intent intent = new Intent();
                            intent.putExtra("linkurl", linkurl);
                            intent.putExtra("title", title);
                            intent.putExtra("isNews", true);
                            intent.setClass(getActivity(), LinkNewsActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                focusViews.add(imageView);
            }

            // Called after focusViews is refilled, so the pager picks up the new page count.
            viewpagerAdapter.notifyDataSetChanged();

            if (focusViews.size() > 0) {
                viewPager.setCurrentItem(0);
            }
            // Must follow the loop, because initPoint makes one dot for each view in focusViews.
            initPoint();
        }
    }

    // 焦点图片指示器
    void initPoint() {
        // A fresh dot list each time; ll_point was already emptied in initPagerChild, so old dots
        // do not remain.
        imageViews = new ArrayList<>();
        // 创建焦点数量的小圆点
        for (int i = 0; i < focusViews.size(); i++) {
            ImageView point = new ImageView(getActivity());
            point.setBackgroundResource(R.drawable.dot);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // 5 px on each side of every dot.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ll_point.addView(point, layoutParams);

            imageViews.add(point);
        }
        // 设置当前焦点圆点
        setPoint(0);
        // Called last, because it reads focusList, headview and the pager that the steps before it
        // have prepared.
        initFocusImage();
    }

    // 设置当前焦点圆点
    private void setPoint(int count) {
        // Every dot is reset and then one is marked, so count must be a valid index; pager
        // positions and 0 after a non-empty build both are.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setImageResource(R.drawable.dot_normal);
        }
        imageViews.get(count).setImageResource(R.drawable.dot_focused);
    }

    // 取得首页焦点列表
    private void getFocusList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks on this background thread. A null or empty result is treated as no
                // answer.
                String tmpStr = new JsonHttp().GetFocusListByNews("GetFocusListByNews");
                Message msg = new Message();
                // Message 2 runs initPagerChild on the handler's thread. It is sent on failure too,
                // without a list: the old focus pictures stay and the news list is still reloaded,
                // which ends a refresh. At the first start there are no old pictures, so nothing is
                // initialised.
                msg.what = 2;

                if (tmpStr == null || "".equals(tmpStr)) {
                    getHandler().sendMessage(msg);
                    return;
                }
                try {
                    // Parsing goes into a temporary list first, so a JSONException partway through
                    // leaves focusList unchanged. The handler copies the list into focusList on the
                    // UI thread, where the pager reads it.
                    ArrayList<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
                    JSONObject jsonRoot = new JSONObject(tmpStr);
                    // Expected shape: an object with ret, and data.list as an array of objects
                    // with newsid, title, picurl, linkurl and targetid; a missing key throws and
                    // is caught below.
                    int ret = jsonRoot.getInt("ret");
                    // Only ret == 1 carries a new list; any other value keeps the old one.
                    if (1 == ret) {
                        JSONArray listArray = jsonRoot.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject joItem = (JSONObject) listArray.opt(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("newsId", joItem.getInt("newsid"));
                            map.put("title", joItem.getString("title"));
                            map.put("picUrl", joItem.getString("picurl"));
                            map.put("linkurl", joItem.getString("linkurl"));
                            map.put("targetid", joItem.getInt("targetid"));
                            tmpList.add(map);
                        }

                        // An empty list keeps the old pictures, as initPagerChild does.
                        if (tmpList.size() > 0) {
                            msg.obj = tmpList;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getHandler().sendMessage(msg);
            }
        }).start();
    }

    // 取得分页数据,每页PAGE_SIZE条
    private ArrayList<NewsThumbModel> getHomeList() {
        // Runs on updateNews's background thread and never returns null.
        ArrayList<NewsThumbModel> homeList = new ArrayList<NewsThumbModel>();
        JsonHttp json = new JsonHttp();
        // For example, with START_NUM 10 the request carries offset 10 and size 10.
        String str = json.GetNewsList("GetNewsList", NEWS_SORTID, PAGE_SIZE, START_NUM);
        // No answer (e.g. no network) gives an empty page, so message 1 still ends the refresh or load.
        if (str == null || "".equals(str)) {
            return homeList;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (1 == jsonObject.getInt("ret")) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataObj.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArray.opt(i);
                    // These keys are required: a missing one throws JSONException, which ends the
                    // loop while keeping the items already added. labelid and topicid are optional
                    // and default to 0.
                    int newsId = jo.getInt("newsid");
                    String title = jo.getString("title");
                    int typeid = jo.getInt("typeid");
                    String picurl = jo.getString("picurl");
                    String picurl2 = jo.getString("picurl2");
                    String picurl3 = jo.getString("picurl3");
                    String linkurl = jo.getString("linkurl");
                    String addtime = jo.getString("addtime");
                    String comments = jo.getString("comments");
                    int labelid = 0;
                    if (jo.has("labelid"))
                        labelid = jo.getInt("labelid");
                    int topicid = 0;
                    if (jo.has("topicid"))
                        topicid = jo.getInt("topicid");
                    int targetid = jo.getInt("targetid");
                    String labelname = jo.getString("labelname");
                    String labelcolor = jo.getString("labelcolor");

                    NewsThumbModel newsModel = new NewsThumbModel();
                    newsModel.setNewsId(newsId);
                    newsModel.setTitle(title);

                    if (labelname != null && !"".equals(labelname)) {
                        newsModel.setLabelname(labelname);
                        if (labelcolor != null && !labelcolor.isEmpty()) {
                            // 标签颜色格式为 "r,g,b"
                            String[] tmpArr = labelcolor.split(",");
                            if (tmpArr.length >= 3) {
                                // A malformed color leaves labelcolor unset, like an empty one.
                                try {
                                    // Each part is parsed as a double and truncated, e.g.
                                    // "12.7,200,0" gives rgb(12, 200, 0); parts after the third
                                    // are ignored.
                                    int red = (int) Double.parseDouble(tmpArr[0]);
                                    int green = (int) Double.parseDouble(tmpArr[1]);
                                    int blue = (int) Double.parseDouble(tmpArr[2]);
                                    int color = Color.rgb(red, green, blue);
                                    newsModel.setLabelcolor(color);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    newsModel.setTypeid(typeid);

                    newsModel.setPicUrl(picurl);
                    newsModel.setPicUrl2(picurl2);
                    newsModel.setPicUrl3(picurl3);
                    newsModel.setLinkurl(linkurl);
                    newsModel.setLabelid(labelid);
                    newsModel.setAddtime(addtime);
                    newsModel.setComments(comments);
                    newsModel.setTargetid(targetid);
                    newsModel.setTopicid(topicid);
                    homeList.add(newsModel);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return homeList;
    }

    // 创建接收消息句柄，用于界面更新数据源
    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        // The no-argument Handler binds to the looper of the creating thread, which is the UI
        // thread when it is made in onCreateView, so both messages are handled there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    if (tmpItemList != null) {
                        itemList.addAll(tmpItemList);
                        adapter.notifyDataSetChanged();
                        loading.setVisibility(View.GONE);
                        refreshable = true;
                        if (tmpItemList.isEmpty() && !itemList.isEmpty()) {
                            Toast.makeText(getActivity(), "已经是全部数据了！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "已经是全部数据了！", Toast.LENGTH_LONG).show();
                    }
                    // Called after every page, so whichever pull gesture started the load is
                    // ended, even when the page is empty.
                    listView.stopRefresh();// 取消刷新状态
                    listView.stopLoadMore();// 取消加载更多状态

                    if (itemList.size() > 0) {
                        // An empty page is the end of the data: load-more stays off until the next refresh.
                        listView.setPullLoadEnable(tmpItemList == null || !tmpItemList.isEmpty());
                        // An empty list leaves START_NUM and pull-load unchanged. Otherwise the
                        // next offset is the item count, e.g. 10 items means the next page starts
                        // at 10.
                        START_NUM = itemList.size();// 下一页的开始索引
                    }
                    break;

                case 2:
                    // obj is null after a failure, a ret other than 1 or an empty list, so the old
                    // focusList is kept, while initPagerChild still runs and reloads the news
                    // list.
                    if (msg.obj != null) {
                        focusList.clear();
                        // The cast matches the list type that getFocusList puts in msg.obj.
                        focusList.addAll((ArrayList<Map<String, Object>>) msg.obj);
                    }
                    initPagerChild();
                    break;
                }
            }
        };

        return handler;
    }

    /**
     * Returns the field. When it is unset, a new handler is made and returned without being
     * stored, so each such call gets a different one.
     */
    public Handler getHandler() {
        if (handler == null) {
            return createHandler();
        }

        return handler;
    }

    // 更新新闻数据
    private void updateNews() {
        // Set back to true by message 1.
        refreshable = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assigned before the message is sent, so message 1 reads this page.
                tmpItemList = getHomeList();
                // 主线程去处理新闻信息
                Message message = new Message();
                message.what = 1;
                getHandler().sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the auto-advance; without this the timer thread would keep posting to a
            // destroyed fragment.
            timer.cancel();// 关闭定时器
        }
    }

    /**
     * False only when the first view creation found no connection.
     */
    public boolean isSuccess() {
        return isSuccess;
    }
}
