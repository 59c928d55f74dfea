/*
 * Runs the news search screen. Typed text either shows hot words and saved history or asks for
 * suggestions, and a submitted, tapped or filtered keyword starts a paged result search through
 * the presenter. Every result search reuses one request object, whose page, cursor and filter
 * fields are rewritten by searchResult, resetSearchConditions and the condition popup.
 * currentSearchType picks the news (1) or forum (0) filter lists and request fields. Presenter
 * replies arrive in methods tagged with request codes 1 (hot words), 2 (suggestions) and 3
 * (results), which pick the visible section through showWitchRecyclerView; a background thread
 * reads a remote flag for the AI search button.
 */
package com.pribevan.xsb_news.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.daily.news.analytics.Analytics;

import com.google.android.material.appbar.AppBarLayout;
import com.tencent.smtt.sdk.WebView;
import com.pribevan.commone.i.IAnimationIng;
import com.pribevan.commone.listener.SimpleOnTextWatchListener;
import com.pribevan.listener.OnItemClickListener;
import com.pribevan.mvp.BaseActivity;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.StatusBarUtils;
import com.pribevan.utils.AnimUtils;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.KeyBoartUtils;
import com.pribevan.utils.NewsJumpUtils;
import com.pribevan.utils.ToastUtils;
import com.pribevan.utils.Utils;
import com.pribevan.view.LoadingView;
import com.pribevan.view.RoundEditTextView;
import com.pribevan.view.RoundTextView;
import com.pribevan.view.xrecyclerview.FlowLayoutManager;
import com.pribevan.view.xrecyclerview.LoadType;
import com.pribevan.view.xrecyclerview.XRecyclerView;
import com.pribevan.widget.NewsListPlaceholderView;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_news.ItemDecoration.NewsSearchItemDecoration;
import com.pribevan.xsb_news.R;
import com.pribevan.xsb_news.R2;
import com.pribevan.xsb_news.adapter.NewsSearchConditionAdapter;
import com.pribevan.xsb_news.adapter.hotSearch.NewsHotSearchAdapter;
import com.pribevan.xsb_news.adapter.hotSearch.NewsHotSearchViewHolder;
import com.pribevan.xsb_news.adapter.hotSearch.NewsSearchKeyWordAdapter;
import com.pribevan.xsb_news.bean.NewsHotSearchBean;
import com.pribevan.xsb_news.bean.SearchConditionBean;
import com.pribevan.xsb_news.presenter.NewsSearchPresenter;
import com.pribevan.xsb_news.request.NewsKeyWordSearchRequest;
import com.pribevan.xsb_news.response.GetSearchConditionsResponse;
import com.pribevan.xsb_news.response.NewsHotSearchResponse;
import com.pribevan.xsb_news.response.NewsListResponse;
import com.pribevan.xsb_news_common.VideoPlayerViewManager;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsBeanListAdapter;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_statistics.SWUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Listener roles served by this activity: load more for the result list, clearing history, reload
 * after a failed hot-word load, progress of the cancel-button animation, the keyboard search
 * action, and taps on suggestions, hot words and news items.
 */
public class NewsSearchActivity<P> extends BaseActivity<NewsSearchPresenter> implements XRecyclerView.XRecyclerViewListener,
        NewsHotSearchViewHolder.OnClearHistoryListener, LoadingView.ReloadListener, IAnimationIng, TextView.OnEditorActionListener, OnItemClickListener<Object> {
    @BindView(R2.id.view_status_bar)
    View view_status_bar;
    @BindView(R2.id.ll_result)
    View ll_result;
    @BindView(R2.id.fl_content)
    FrameLayout fl_content;
    @BindView(R2.id.xrv_hotSearch)
    RecyclerView xrv_hotSearch;
    @BindView(R2.id.xrv_result)
    XRecyclerView xrv_result;
    @BindView(R2.id.xrv_keyWordSearch)
    XRecyclerView xrv_keyWordSearch;
    @BindView(R2.id.lv_loading)
    LoadingView lv_loading;
    @BindView(R2.id.lvConditionLoading)
    LoadingView lvConditionLoading;
    @BindView(R2.id.flLoadingLayout)
    View flLoadingLayout;
    @BindView(R2.id.rev_search)
    RoundEditTextView rev_search;
    @BindView(R2.id.fl_cancel)
    FrameLayout fl_cancel;
    @BindView(R2.id.tv_empty)
    TextView trv_empty;
    @BindView(R2.id.ll_searchCondition)
    RelativeLayout ll_searchCondition;
    @BindView(R2.id.fl_ai_search)
    FrameLayout fl_ai_search;

    @BindView(R2.id.rtv_allType)
    RoundTextView rtv_allType;//全部类型
    @BindView(R2.id.rtv_allChannel)
    RoundTextView rtv_allChannel;//全部频道
    @BindView(R2.id.rtv_allHistory)
    RoundTextView rtv_allHistory;//全部历史
    @BindView(R2.id.appBar)
    AppBarLayout appBar;
    @BindView(R2.id.newsPlaceHolder)
    NewsListPlaceholderView newsPlaceHolder;
    @BindView(R2.id.searchPlaceHolder)
    NewsListPlaceholderView searchPlaceHolder;
    NewsHotSearchAdapter adapter;
    /**
     * Upper bound on query characters; the text watcher cuts longer text to this length, and
     * setEditTextText never puts the cursor past it.
     */
    int maxInputLength = 20;
    /**
     * Set by searchResult before each result request.
     */
    LoadType loadType;//加载类型
    /**
     * 1 selects the news filter lists and news request fields, any other value the forum ones; it
     * starts at 0 and this class only reads it.
     */
    protected int currentSearchType = 0;//当前搜索类型
    /**
     * All three selections are cleared by resetSearchConditions and set by a popup item click.
     */
    SearchConditionBean allTypeTab;//当前选中的类型条件
    SearchConditionBean allChannelTab;//当前选中的频道条件
    SearchConditionBean allHistoryTab;//当前选中的时间条件
    NewsSearchKeyWordAdapter keyWordAdapter;
    /**
     * One request shared by every result search; it is created in initView, so searchResult,
     * loadMore and the popup depend on initView having run first.
     */
    NewsKeyWordSearchRequest request;
    NewsBeanListAdapter listAdapter;
    public String keyWord;//关键词
    /**
     * Cursor from the last successful result reply; only the non-forum load-more path sends it
     * back.
     */
    public String time_stamp;//搜索结果分页码

    /**
     * Read once in initView from an application tag; it stays false when the tag is not a Boolean.
     */
    protected boolean xsb_is_forum_open;

    /**
     * News filter options, filled by getSearchConditionsSuccess and null until then; the tab
     * clicks check them with Utils.a0 before opening a popup.
     */
    List<SearchConditionBean> allTypeTabs;
    List<SearchConditionBean> allChannelTabs;
    List<SearchConditionBean> allHistoryTabs;

    /**
     * Forum counterparts, filled by getForumSearchConditionsSuccess and used whenever
     * currentSearchType is not 1.
     */
    List<SearchConditionBean> allTypeTabs_forum;
    List<SearchConditionBean> allChannelTabs_forum;
    List<SearchConditionBean> allHistoryTabs_forum;

    /**
     * Created in initView for the cancel button and cancelled in onClick before the activity
     * finishes.
     */
    ValueAnimator valueAnimator;
    /**
     * The string "1" shows the AI search button. It starts as "0", is written by the background
     * thread in initAiSearch and is read on the UI thread.
     */
    String setAI;
    WebView webView;
    @Override
    public void onFlash() {

    }

    /**
     * close=true collapses the app bar and false expands it, without animation; nothing happens
     * before the views are bound.
     */
    public void closeAppBar(boolean close){
        if (appBar != null) {
            appBar.setExpanded(!close, false);
        }
    }

    @Override
    public void initView(NewsSearchPresenter presenter) {
        Object tag = XSBCoreApplication.getInstance().getTag(R.id.xsb_is_forum_open, false);
        if (tag instanceof Boolean) {//是否显示讨论组
            xsb_is_forum_open = (Boolean) tag;
        }

        StatusBarUtils.setStatusBar(this, view_status_bar);
        StatusBarUtils.setStatusBarHeight(view_status_bar);
        // initAdapter must run before anything calls showWitchRecyclerView, which uses adapter and
        // the presenter's history.
        initAdapter();
        // Starts the AI flag request on its own thread; the button's visibility is set later, on
        // the UI thread.
        initAiSearch();
        lv_loading.setListener(this);
        rev_search.setOnEditorActionListener(this);
        rev_search.addTextChangedListener(simpleOnTextWatchListener);
        AnimUtils.b(this, fl_content, R.anim.news_search_alpha_in);
        // The activity is passed as the IAnimationIng receiver. onAnimationIng requests hot words
        // once the reported value reaches its end; the only other hot-word request in this class
        // comes from reLoad.
        valueAnimator = AnimUtils.h(fl_cancel, 1, 0, (int) this.getResources().getDimension(R.dimen.news_search_cancel_width), 300, this);
        FlowLayoutManager mFlowLayoutManager = new FlowLayoutManager();
        xrv_hotSearch.setLayoutManager(mFlowLayoutManager);
        xrv_hotSearch.addItemDecoration(new NewsSearchItemDecoration((int) getResources().getDimension(R.dimen.news_topic_group_space), (int) getResources().getDimension(R.dimen.new_news_search_item_bottomSpace)));
        // Created before any search can run; the watcher added above only asks for suggestions and
        // never touches request.
        request = new NewsKeyWordSearchRequest();
        // Sends no request; the filter lists stay null unless getSearchConditionsSuccess or
        // getForumSearchConditionsSuccess is called.
        getSearchConditions();
        xrv_result.setIsHuiTan(false);
        Utils.w0(newsPlaceHolder.getViewBanner(), View.GONE);
        Utils.w0(searchPlaceHolder.getViewBanner(), View.GONE);
    }
    /**
     * Caps the input length and drives the suggestion list on every edit.
     */
    SimpleOnTextWatchListener simpleOnTextWatchListener = new SimpleOnTextWatchListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // Setting the shortened text re-enters this watcher, and that second pass is within
            // the limit, so it asks for suggestions. For example, pasting 25 characters keeps the
            // first 20, puts the cursor at 20 and shows a toast.
            if (s.length() > maxInputLength) {
                rev_search.setText(s.toString().substring(0, maxInputLength));
                rev_search.setSelection(maxInputLength);
                ToastUtils.d(NewsSearchActivity.this, String.format(Locale.CHINA, "最多输入%d个字", maxInputLength));
            } else {
                // Empty text returns to the hot-word and history section; any other text asks for
                // suggestions.
                String searchKey = s.toString();
                showSearchKeyWord(searchKey);
            }
        }
    };

    /**
     * Builds three lists: hot words with saved history, keyword suggestions, and paged results.
     * The activity is the item listener for both suggestions and results, so onItemClick must tell
     * them apart by item type.
     */
    private void initAdapter() {
        adapter = new NewsHotSearchAdapter().n(this);
        List<NewsHotSearchBean> historySearch = presenter.getSearchHistory();
        adapter.l(historySearch);
        keyWordAdapter = new NewsSearchKeyWordAdapter(R.layout.news_item_search_keyword);
        keyWordAdapter.setOnItemClickListener(this);
        // Suggestions get neither pull refresh nor load more.
        xrv_keyWordSearch.setFlashEnable(false).setLoadMoreEnable(false).setAdapter(keyWordAdapter);
        listAdapter = new NewsBeanListAdapter(this).setFirstNeedRadios(false);
        listAdapter.enableHtml();
        listAdapter.setOnItemClickListener(this);
        // Taps on horizontal rows open the item directly, without the analytics event that
        // onItemClick sends.
        listAdapter.setOnHorizontalLayoutClickListener(new OnItemClickListener<NewsBean>() {
            @Override
            public void onItemClick(View view, NewsBean item, int tag) {
                NewsJumpUtils.h(item, NewsSearchActivity.this);
                NewsJumpUtils.a(view,  item);
            }
        });
        // Load more stays enabled here, and the listener set below routes it to loadMore.
        xrv_result.setFlashEnable(false).setAdapter(listAdapter);
        xrv_result.setXRecyclerViewListener(this);

    }

    /**
     * The three filter tabs share one pattern. If Utils.a0 holds for the list of the current type,
     * a toast is shown; otherwise the app bar collapses, only the tapped tab's arrow turns up, and
     * its popup opens with type 0 (type), 1 (channel) or 2 (time).
     */
    @OnClick({R2.id.fl_cancel,R2.id.rtv_allType,
            R2.id.rtv_allChannel,R2.id.rtv_allHistory,R2.id.fl_ai_search
    })
    public void onClick(View view) {
        if (view.getId() == R.id.fl_cancel) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            finish();
        } else if (view.getId() == R.id.rtv_allType) {
            // && binds tighter than ||, so this reads (type 1 and the news list) or (type 0 and
            // the forum list). A type value other than 0 or 1 skips both checks and opens the
            // popup with the forum list.
            if (currentSearchType == 1 && Utils.a0(allTypeTabs) || currentSearchType == 0 && Utils.a0(allTypeTabs_forum))
                ToastUtils.d(NewsSearchActivity.this, "没有更多类型");
            else {
                closeAppBar(true);
                openCondition(true, rtv_allType);
                openCondition(false, rtv_allChannel);
                openCondition(false, rtv_allHistory);
                showPopupWindow(rtv_allType, currentSearchType == 1 ? allTypeTabs : allTypeTabs_forum, 0);
            }
        } else if (view.getId() == R.id.rtv_allChannel) {
            // For forum searches the toast speaks of plates instead of channels.
            if (currentSearchType == 1 && Utils.a0(allChannelTabs) || currentSearchType == 0 && Utils.a0(allChannelTabs_forum))
                ToastUtils.d(NewsSearchActivity.this, currentSearchType == 1 ? "没有更多频道" : "没有更多板块");
            else {
                closeAppBar(true);
                openCondition(false, rtv_allType);
                openCondition(true, rtv_allChannel);
                openCondition(false, rtv_allHistory);
                showPopupWindow(rtv_allChannel, currentSearchType == 1 ? allChannelTabs : allChannelTabs_forum, 1);
            }
        } else if(view.getId() == R.id.fl_ai_search){
            showAiWebView();
        }
        else if (view.getId() == R.id.rtv_allHistory) {
            if (currentSearchType == 1 && Utils.a0(allHistoryTabs) || currentSearchType == 0 && Utils.a0(allHistoryTabs_forum))
                ToastUtils.d(NewsSearchActivity.this, "没有更多历史所有");
            else {
                closeAppBar(true);
                openCondition(false, rtv_allType);
                openCondition(false, rtv_allChannel);
                openCondition(true, rtv_allHistory);
                showPopupWindow(rtv_allHistory, currentSearchType == 1 ? allHistoryTabs : allHistoryTabs_forum, 2);
            }
        }
    }

    /**
     * Restores the default tab labels; the channel label depends on currentSearchType. It also
     * drops the paging cursor and the news and forum filters from the request.
     */
    public void resetSearchConditions() {
        rtv_allType.setText(R.string.news_search_conditions_allType);
        rtv_allChannel.setText(currentSearchType == 1 ? R.string.news_search_conditions_allChannel : R.string.news_search_conditions_allPlates);
        rtv_allHistory.setText(R.string.news_search_conditions_allHistory);
        allTypeTab = null;
        allChannelTab = null;
        allHistoryTab = null;
        // Only the cursor is cleared here; request.current and request.from are reset afterwards
        // by searchResult.
        request.time_stamp = null;
        request.doc_type = null;
        request.nav_parameter = null;
        request.day_code = null;
        request.post_type = null;
        request.category_id = null;
        request.sort_type = null;
    }

    /**
     * Hook that showWitchRecyclerView calls whenever section 3 is shown; it does nothing in this
     * class.
     */
    public void resultShow() {

    }

    /**
     * Swaps the tab's trailing arrow between up and down. Bounds come from the drawable's minimum
     * size because setCompoundDrawables draws nothing without bounds.
     */
    final void openCondition(boolean open, RoundTextView textView) {
        Drawable drawable_down_showFolders = getResources().getDrawable(open ? com.pribevan.xsb_news.R.mipmap.common_list_icon_expand_up : com.pribevan.xsb_news.R.mipmap.common_list_icon_expand_down);
        drawable_down_showFolders.setBounds(0, 0,
                drawable_down_showFolders.getMinimumWidth(),
                drawable_down_showFolders.getMinimumHeight());
        textView.setCompoundDrawables(null, null,
                drawable_down_showFolders, null);
    }

    /**
     * Called by the text watcher, so every non-empty edit sends a suggestion request.
     */
    public void showSearchKeyWord(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            showWitchRecyclerView(1);
        } else {
            searchKeyWord(keyWord);
        }
    }

    /**
     * Shows the suggestion section before the reply arrives; the reply is handled by
     * getKeyWordSearchSuccess.
     */
    private void searchKeyWord(String keyWord) {
        showWitchRecyclerView(2);
        presenter.getKeyWordSearch(keyWord);
    }
    /**
     * 搜索结果
     *
     * @param keyWord
     * @param loadType
     * @param isTagClick        是否重置筛选条件
     * @param currentSearchType
     * @param pageNo
     */
    protected void searchResult(String keyWord, LoadType loadType, boolean isTagClick, int currentSearchType, int pageNo) {
        this.keyWord = keyWord;
        // Load-more paging differs by type. The forum (0) advances request.current page by page,
        // for example 1, 2, 3. Other types stay on page 1 and instead send the previous reply's
        // cursor, with from set to the value Utils.B computes from the loaded list.
        if (loadType == LoadType.MORE) {
            if (currentSearchType == 0) {
                request.current += 1;//如果是加载更多则页数+1
                request.from = null;
                request.time_stamp = null;
            } else {
                request.current = 1;
                request.from = String.valueOf(Utils.B(listAdapter.getData()));
                request.time_stamp = time_stamp;

            }
        } else {
            request.current = 1;//初始化为第一页
            if (isTagClick) resetSearchConditions();//重置筛选条件
            request.from = null;
            request.time_stamp = null;//分页码
            if (!Utils.a0(listAdapter.getData())) listAdapter.getData().clear();
            listAdapter.notifyDataSetChanged();//清空列表数据
        }
        this.loadType = loadType;
        // Only LOAD switches to the results section at once; other load types keep the current
        // section until the reply arrives.
        if (loadType == LoadType.LOAD) showWitchRecyclerView(3);//搜索结果页面
        request.keyword = keyWord;
        // The currentSearchType parameter is passed on, not the field; every caller in this class
        // passes the field, and pageNo as 0.
        presenter.getKeyWordSearchResult(request, loadType, currentSearchType, pageNo);
    }


    /**
     * 隐僻软键盘
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyBoartUtils.a(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 清楚热搜记录
     *
     * @param clearAll 是否是全部删除按钮
     */
    @Override
    public void onClearHistory(boolean clearAll, NewsHotSearchBean item, View view, int from) {
        // Clearing takes two taps. The first passes the confirm string to adapter.k. A later tap
        // for which adapter.h returns that same string passes an empty string and null to the
        // adapter and calls presenter.clearHistory.
        if (clearAll) {
            String clear_btn_tag = adapter.h();
            String re_affirm_clear_btn_tag = getString(R.string.news_search_del_sure);
            if (re_affirm_clear_btn_tag.equals(clear_btn_tag)) {
                adapter.k("");
                adapter.l(null);
                adapter.notifyDataSetChanged();
                presenter.clearHistory();
            } else {
                adapter.k(re_affirm_clear_btn_tag);
                adapter.notifyDataSetChanged();
            }
        } else if (item != null) {
            setEditTextText(item.content);
            searchResult(item.content, LoadType.LOAD, true, currentSearchType, 0);
            analyticsSearchText(item.content, "点击热搜词搜索");
            if (from == 1000 || from == 100) {
                presenter.saveToHistory(item.content);
            }
        }
    }

    /**
     * Setting the text fires the watcher, so a suggestion request follows. The cursor goes to the
     * end but no further than maxInputLength; for example, a 25-character text ends with the
     * selection at 20, and null text skips the selection.
     */
    public void setEditTextText(String text) {
        rev_search.setText(text);
        if (text != null) {
            int length = text.length();
            rev_search.setSelection(Math.min(length, maxInputLength));
        }
    }

    @MvpNetResult(netRequestCode = 1)
    protected void getHotSearchSuccess(NewsHotSearchResponse response) {
        disMissProgress();
        // The object adapter.m returns for the reply's hot words becomes the list's adapter, and
        // then the hot and history section is shown.
        xrv_hotSearch.setAdapter(adapter.m(response.hot_word_list));
        showWitchRecyclerView(1);
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 1)
    protected void getHotSearchFail(String description, int code) {
        Utils.w0(searchPlaceHolder, View.GONE);
        // Passes the failure code to Utils.D0 with the loading view; reLoad is the retry path
        // after this failure.
        Utils.D0(lv_loading, code);
    }

    public void getSearchConditions() {
        Utils.w0(ll_searchCondition, View.GONE);
    }

    @MvpNetResult(netRequestCode = 2)
    protected void getKeyWordSearchSuccess(NewsHotSearchResponse response) {
        String keyWord = rev_search.getText().toString();
        keyWordAdapter.a = keyWord.toCharArray();
        keyWordAdapter.setData(response.suggestions);
        // A reply arriving after a result search (a tapped hot word or suggestion also asks for
        // suggestions through the watcher) leaves the results on screen.
        if (ll_result.getVisibility() != View.VISIBLE) showWitchRecyclerView(2);
        disMissProgress();
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 2)
    protected void getKeyWordSearchFail(String description, int code) {
        disMissProgress();
    }

    @MvpNetResult(netRequestCode = 3)
    protected void getKeyWordSearchResultSuccess(NewsListResponse response, LoadType loadType) {
        Utils.R(this);
        if (Utils.a0(response.article_list) && Utils.a0(listAdapter.getData())) { //  如果列表数据为空
            Utils.w0(trv_empty, View.VISIBLE);
            showRbConditionResult(0);
        } else {
            Utils.w0(trv_empty, View.GONE);
            showRbConditionResult(0);
            this.time_stamp = response.time_stamp;
            xrv_result.notifyComplete(loadType,  response.article_list, !response.end);
        }
        dismissConditionLoading();//回调成功或者失败顶部loading需要消失
        disMissProgress();
        showWitchRecyclerView(3);
        // A new search re-expands the app bar that was collapsed when a filter tab opened;
        // load-more pages leave it as it is.
        if (loadType != LoadType.MORE) {//非加载更多展开顶部筛选
            closeAppBar( false);//打开顶部展示栏
        }
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 3)
    protected void getKeyWordSearchResultFail(String description, int code, LoadType loadType) {
        ToastUtils.h(this, description);
        showWitchRecyclerView(3);
        dismissConditionLoading();//回调成功或者失败顶部loading需要消失
        disMissProgress();
        boolean isNoContent = Utils.a0(listAdapter.getData());
        Utils.w0(trv_empty, isNoContent ? View.VISIBLE : View.GONE);
        showRbConditionResult(0);
    }

    protected void getSearchConditionsSuccess(GetSearchConditionsResponse result) {
        allTypeTabs = result.doc_types;
        allChannelTabs = result.app_nav;
        allHistoryTabs = result.search_times;
    }

    /**
     * The forum lists come from different fields of the same response type.
     */
    protected void getForumSearchConditionsSuccess(GetSearchConditionsResponse result) {
        allTypeTabs_forum = result.post_types;
        allChannelTabs_forum = result.category_ids;
        allHistoryTabs_forum = result.sort_types;
    }

    /**
     * @param currentSection 当前区域 1.热搜 2.搜索下拉列表 3.搜索列表
     */
    public void showWitchRecyclerView(int currentSection) {
        // Section 1 first reloads history from the presenter, so words saved since the last visit
        // appear.
        if (currentSection == 1) {
            adapter.l(presenter.getSearchHistory());
            adapter.notifyDataSetChanged();
        }
        // Exactly one container gets VISIBLE and the others GONE; a value outside 1 to 3 gives all
        // three GONE.
        Utils.w0(xrv_hotSearch, currentSection == 1 ? View.VISIBLE : View.GONE);
        Utils.w0(xrv_keyWordSearch, currentSection == 2 ? View.VISIBLE : View.GONE);
        Utils.w0(ll_result, currentSection == 3 ? View.VISIBLE : View.GONE);
        if (currentSection == 3) resultShow();//显示搜索结果要做的操作
        else {
            Utils.w0(trv_empty,  View.GONE);
            showRbConditionResult(0);
        }
    }

    @Override
    public void showProgressDialog(String message) {
        // The message is unused; the placeholder is marked VISIBLE only once the views are bound,
        // which is when lv_loading is non-null.
        if (lv_loading != null) {
            //在下面  占位图显示
            Utils.w0(searchPlaceHolder, View.VISIBLE);
        }
    }

    @Override
    public void disMissProgress() {
        if (lv_loading != null) {
            Utils.w0(searchPlaceHolder, View.GONE);
            lv_loading.stopLoading();
        }
    }

    public void showRbConditionResult(int checked) {

    }

    /**
     * Retry after a failed hot-word load; returning true reports the reload as handled.
     */
    @Override
    public boolean reLoad(View view) {
        presenter.getSearchHot();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The video player manager gets the back press first; the screen closes only when H
        // returns false.
        if (!VideoPlayerViewManager.r().H(this)) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoPlayerViewManager.r().Q();
    }

    @Override
    public void onAnimationIng(int sum, int end, int currentDegree) {
        if (currentDegree == end) {
            if (presenter != null) {
                presenter.getSearchHot();
            }
        }
    }

    public void showConditionLoading(String message) {
        Utils.w0(flLoadingLayout, View.VISIBLE);
    }

    public void dismissConditionLoading() {
        Utils.w0(flLoadingLayout, View.GONE);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs KeyBoartUtils.a first and builds the popup 150 ms later. The delayed run checks the
     * list again and requires a non-empty trimmed query, because picking a filter at once runs a
     * result search with that query.
     */
    public void showPopupWindow(RoundTextView anchor, List<SearchConditionBean> mData, int type) {
        KeyBoartUtils.a(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (Utils.a0(mData)) return;
                String keyWord = rev_search.getText().toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    ToastUtils.d(NewsSearchActivity.this, "请输入搜索关键字");
                    return;
                }
                View mMenuView = LayoutInflater.from(NewsSearchActivity.this).inflate(R.layout.news_popupwindow_layout_news_search, null);
                int location[] = new int[2];
                anchor.getLocationInWindow(location);
                View view_Space = mMenuView.findViewById(R.id.view_Space);
                ViewGroup.LayoutParams layoutParams = view_Space.getLayoutParams();
                layoutParams.height = location[1] + DensityUtil.a(NewsSearchActivity.this, 10);
                // Spacer height is the anchor's bottom in window coordinates minus the status bar.
                // For example, an anchor top of 300, a height of 100 and a 60 status bar give 340,
                // so the list starts just below the tab.
                layoutParams.height = location[1] + anchor.getHeight() - StatusBarUtils.getStatusBarHeight(NewsSearchActivity.this);
                view_Space.setLayoutParams(layoutParams);
                // -1 is MATCH_PARENT for both sizes, so the popup covers the window and the spacer
                // pushes the list down.
                PopupWindow window = new PopupWindow(mMenuView, -1, -1);
                RecyclerView rcl_newsSearchCondition = mMenuView.findViewById(R.id.rcl_newsSearchCondition);
                NewsSearchConditionAdapter newsSearchConditionAdapter = new NewsSearchConditionAdapter(mData, R.layout.news_item_news_search_condition);
                newsSearchConditionAdapter.g(anchor.getText().toString());
                rcl_newsSearchCondition.setAdapter(newsSearchConditionAdapter);
                rcl_newsSearchCondition.setLayoutManager(new LinearLayoutManager(NewsSearchActivity.this));
                newsSearchConditionAdapter.setOnItemClickListener(new OnItemClickListener<SearchConditionBean>() {
                    @Override
                    public void onItemClick(View view, SearchConditionBean item, int tag) {
                        // type tells which tab and which selection field this popup serves; the
                        // chosen item's text replaces that tab's label.
                        switch (type) {
                            case 0:
                                allTypeTab = item;
                                rtv_allType.setText(item.getNowDesc());
                                break;
                            case 1:
                                allChannelTab = item;
                                rtv_allChannel.setText(item.getNowDesc());
                                break;
                            case 2:
                                allHistoryTab = item;
                                rtv_allHistory.setText(item.getNowDesc());
                                break;
                        }
                        // Every tab selected so far is copied into the request, not just the one
                        // chosen now. News (1) uses the code and nav-parameter getters; other
                        // types put the item key into the forum fields.
                        if (currentSearchType == 1) {
                            if (allTypeTab != null)
                                request.doc_type = allTypeTab.getNowCode();
                            if (allChannelTab != null)
                                request.nav_parameter = allChannelTab.getNowNav_parameter();
                            if (allHistoryTab != null)
                                request.day_code = allHistoryTab.getNowCode();
                        } else {
                            if (allTypeTab != null)
                                request.post_type = allTypeTab.key;
                            if (allChannelTab != null)
                                request.category_id = allChannelTab.key;
                            if (allHistoryTab != null)
                                request.sort_type = allHistoryTab.key;
                        }
                        // isTagClick false keeps the filters just set; keyWord is the text
                        // captured when the popup opened.
                        searchResult(keyWord, LoadType.LOAD, false, currentSearchType, 0);
                        window.dismiss();
                    }
                });
                // With an empty background drawable, outside touches can dismiss the window, and
                // focusable lets it receive the back press.
                window.setBackgroundDrawable(new ColorDrawable());
                window.setOutsideTouchable(true);
                window.setFocusable(true);
                window.update();
                window.showAsDropDown(anchor);
                // Every dismissal, whether by item, outside touch, back press or the overlay click
                // below, turns the tab's arrow back down.
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        openCondition(false, anchor);
                    }
                });
                // Taps on the overlay around the list close the popup.
                mMenuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
            }
        }, 150);
    }


    public void analyticsSearchText(String keyWord, String fromSt) {
        // Sends the word to two analytics sinks: an SWUtil event with the keyword, and an
        // Analytics event named by fromSt, the label for where the search came from.
        SWUtil.f(SWUtil.p("news_search")
                .b("keyword", keyWord)
        );

        Analytics.create(this.getApplicationContext(), "A0013", "搜索页", false)
                .searchWord(keyWord)
                .name(fromSt)
                .build()
                .send();
    }



    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. Blank text starts nothing, but the method still
        // returns true, so the action counts as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchText = rev_search.getText().toString().trim();
            if (!TextUtils.isEmpty(searchText)) {
                // Typed searches are saved to history before the search runs, and they run with
                // filters reset.
                presenter.saveToHistory(searchText);
                searchResult(searchText, LoadType.LOAD, true, currentSearchType, 0);
                analyticsSearchText(searchText, "点击搜索");
                Utils.R(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void loadMore() {
        // Uses the keyword stored in the last request, not the box text, so edits made since then
        // do not change the next page.
        searchResult(request.keyword, LoadType.MORE, false, currentSearchType, 0);
    }

    @Override
    public void onItemClick(View view, Object item, int tag) {
        String searchText = null;
        if (item instanceof NewsHotSearchBean) {
            searchText = ((NewsHotSearchBean) item).content;
        } else if (item instanceof String) {
            searchText = (String) item;
        } else if (item instanceof NewsBean) {
            NewsBean newsBean = (NewsBean) item;
            newsBean.fromPage = "搜索页";
            NewsJumpUtils.h(newsBean, this);
            NewsJumpUtils.a(view,  newsBean);
            Analytics.create(this, "20002", "搜索页", false)
                    .name("新闻列表点击")
                    .objectID(newsBean.mlf_id)
                    .selfObjectID(newsBean.id_2)
                    .classID(newsBean.channel_id)
                    .classShortName(newsBean.channel_name)
                    .objectShortName(newsBean.list_title)
                    .ilurl(newsBean.url)
                    .objectType("C01").build().send();
        }
        // Unlike onClearHistory, this path saves every tapped word to history.
        if (searchText != null) {
            request.time_stamp = null;
            setEditTextText(searchText);
            presenter.saveToHistory(searchText);
            searchResult(searchText, LoadType.LOAD, true, currentSearchType, 0);
            analyticsSearchText(searchText, "点击热搜词搜索");
        }
    }
    private void initAiSearch(){
        // Resets the flag to "0", then fetches a JSON config on a plain thread. The reply's
        // aisearch value becomes setAI, and a non-empty url replaces aiSearchUrl. A non-200 status
        // or any exception, such as a 5 s timeout or unparsable JSON, sets "0" and hides the
        // button.
        setAI = "0";
        Thread thread = new Thread(new Runnable(){
            public void run(){
                try {
                    URL url = new URL("https://wapp.news.example/readjson/aisearch20250724.json");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setUseCaches(true);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type","application/json");
                    conn.addRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.connect();
                    int code = conn.getResponseCode();
                    if(code==HttpURLConnection.HTTP_OK){
                        InputStream is = conn.getInputStream();
                        final String result = NewsSearchActivity.this.streamToString(is);
                        Log.e("lzai","请求成功，result--->"+result);
                        JSONObject json = new JSONObject(result);
                        // getString throws when a key is missing, so a reply lacking aisearch or
                        // url falls into the catch and hides the button.
                        String close  = json.getString("aisearch");
                        String u = json.getString("url");
                        if(!u.equals("")){
                            NewsSearchActivity.this.aiSearchUrl = u;
                        }
                        NewsSearchActivity.this.setAI = close;
                        // Views may only be touched on the UI thread, hence runOnUiThread; any
                        // value other than "1" hides the button.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(NewsSearchActivity.this.setAI.equals("1")){
                                    fl_ai_search.setVisibility(View.VISIBLE);
                                }else{
                                    fl_ai_search.setVisibility(View.GONE);
                                }
                            }
                        });
                    }else{
                        Log.e("lzai","请求失败");
                        NewsSearchActivity.this.setAI = "0";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fl_ai_search.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fl_ai_search.setVisibility(View.GONE);
                        }
                    });
                    NewsSearchActivity.this.setAI = "0";
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new  ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byte_data = baos.toByteArray();
            String html = new String(byte_data);
            return html;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base address for the AI search page; initAiSearch may replace it, and showAiWebView appends
     * the query text to it.
     */
    String aiSearchUrl = "http://wz.news.example";

    Dialog dialog;
    View dialogView;

    @SuppressLint("SetJavaScriptEnabled")
    private void initAiWebviewDialog(){

    }

    @SuppressLint("InvalidR2Usage")
    private void showAiWebView(){
        // The box text is appended as typed, so an empty box opens the base address alone.
        JumpUtils.activityJump(this,aiSearchUrl+rev_search.getText().toString());
    }
}
