/*
 * Drives a services screen: pull-to-refresh asks the presenter for a ServiceResponse, and
 * loadSuccess merges the user's stored usage history into its category list before the
 * refresh-completion callback fills the banner pager, weather widget, news column, sticky tab
 * strip and grid of service entries. Clicking a grid entry passes a login check, records history,
 * and 500 ms later redraws the history row by feeding the cached response back through loadSuccess
 * without reloading banner or column. Page-stay analytics start and are flushed around resume,
 * pause and hide, and while paused a countdown timer of random length keeps sending duration
 * records in chunks. The cached response and history category are shared between loading, history
 * redraws and teardown, which clears them.
 */
package com.pribevan.xsb_service.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.daily.news.analytics.Analytics;

import com.google.android.material.appbar.AppBarLayout;
import com.pribevan.listener.OnItemClickListener;
import com.pribevan.mvp.BaseActivity;
import com.pribevan.mvp.BaseTitleFragment;
import com.pribevan.mvp.utils.JumpUtils;
import com.pribevan.mvp.utils.UMengToolsInit;
import com.pribevan.utils.DensityUtil;
import com.pribevan.utils.LogUtils;
import com.pribevan.utils.ToastUtils;
import com.pribevan.view.LoadingView;
import com.pribevan.view.MyViewPager;
import com.pribevan.xsb_core_net.annotation.MvpNetResult;
import com.pribevan.xsb_core_net.application.XSBCoreApplication;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsBeanListAdapter;
import com.pribevan.xsb_news_common.adapter.newsbeanadapter.NewsBeanViewHolder;
import com.pribevan.xsb_news_common.bean.NewsBean;
import com.pribevan.xsb_news_common.utils.NewsCommonUtils;
import com.pribevan.xsb_service.R;
import com.pribevan.xsb_service.adapter.BannerAdapter;
import com.pribevan.xsb_service.adapter.ServiceAdapter;
import com.pribevan.xsb_service.bean.BannerBean;
import com.pribevan.xsb_service.bean.ServiceBean;
import com.pribevan.xsb_service.bean.ServiceCategoryBean;
import com.pribevan.xsb_service.bean.Weather;
import com.pribevan.xsb_service.presenter.ServicePresenter;
import com.pribevan.xsb_service.response.ServiceResponse;
import com.pribevan.xsb_service.utils.BeanUtils;
import com.pribevan.xsb_service.utils.MockUtils;
import com.pribevan.xsb_service.widget.BannerIndicatorLayout;
import com.pribevan.xsb_service.widget.ServiceGridDecoration;
import com.pribevan.xsb_service.widget.ServiceRefreshHeader;
import com.pribevan.xsb_service.widget.ServiceTabSticker;
import com.pribevan.xsb_service.widget.WeatherWidget;
import com.pribevan.xsb_statistics.SWUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mandy.com.refreshlib.coreview.RefreshLayout;
import mandy.com.refreshlib.interfaces.DataStuffer;
import mandy.com.refreshlib.interfaces.LoadListener;

/**
 * Acts as its own grid click listener and reload listener; presenter results arrive in the two
 * methods annotated with request code 1, one for success and one for failure.
 */
public class ServiceFragment extends BaseTitleFragment<ServicePresenter> implements OnItemClickListener<ServiceBean>,
        LoadingView.ReloadListener {

    /**
     * Current page-stay record; null means no timing is running, and onPageStart, the timer tick
     * and the pause and hide handlers test it so timing is not started or sent twice.
     */
    Analytics analytics;
    @BindView(4353)
    RefreshLayout refreshLayout;
    @BindView(4450)
    RecyclerView rv_service;
    @BindView(3740)
    AppBarLayout appBar;
    @BindView(3741)
    LinearLayout appBarContainer;
    /**
     * May be absent from the layout, so every use checks it for null first.
     */
    @Nullable
    @BindView(4486)
    View service_weather_layout;
    @BindView(4364)
    RecyclerView rlv_column;
    @BindView(4535)
    ServiceTabSticker mTabSticker;
    @BindView(4699)
    MyViewPager vpBanner;
    @BindView(3751)
    BannerIndicatorLayout bannerIndicator;
    @BindView(4718)
    WeatherWidget weather_widget;
    @BindView(3836)
    CardView cv_banner;
    @BindView(3750)
    LinearLayout bannerContainer;
    /**
     * Last clicked entry, kept together with its position and view so onActivityResult can open
     * the same service after the login screen (request 1001) returns.
     */
    ServiceBean clickItem;
    int clickPosition;
    /**
     * Timer run only while the fragment is paused; onResume cancels it and onDestroyView stops it.
     */
    CountDownTimer countDownTimer;
    @BindView(4159)
    LoadingView loadingView;
    // 列数
    private int spanCount = 4;
    private ServiceAdapter serviceListAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Created once and reused, so it can be removed before being added again.
     */
    private ServiceGridDecoration gridDecoration;

    private boolean isHideView = true;
    /**
     * Last loaded response; refreshUseHistory reuses it instead of going to the network, and
     * onDestroyView nulls it.
     */
    ServiceResponse response;
    /**
     * History category from the presenter; loadSuccess puts it at index 0 of
     * response.category_list and refreshUseHistory removes it again before each history redraw.
     */
    ServiceCategoryBean serviceUseCategoryBean;
    private BannerAdapter bannerAdapter;
    /**
     * Scratch copy of the banner adapter's current items, compared with new banner data to decide
     * whether the pager is rebuilt.
     */
    private List<BannerBean> oldData = new ArrayList<>();
    private NewsBeanListAdapter adapter;
    /**
     * Tracks whether the app bar is fully collapsed, so the tab strip is told only on a change.
     */
    private boolean totalCollapsed = false;
    /**
     * Set by switchStyle; makes getServiceTitleHeight prefer this fragment's own title bar.
     */
    private boolean inActivity = false;
    /**
     * -10 marks that no entry has been opened yet; toDetail overwrites both with the first visible
     * grid row's position and top.
     */
    private int lastPosition = -10;
    private int lastOffset = -10;
    /**
     * Records whether the history category was present in the cached list when the last history
     * redraw ran.
     */
    boolean hasUseList = false;
    View view;
    Random random = new Random();
    /**
     * Seconds for the next background timer; 10 until the first run finishes, then re-rolled in
     * onFinish.
     */
    int timerRandom = 10;

    private boolean isPlayVideo = false;
    /**
     * Mirrors onHiddenChanged; pause and resume skip page timing while the fragment is hidden.
     */
    boolean hidden;

    /**
     * Installs the span lookup; returns early until initServiceList has created the layout
     * manager.
     */
    private void calculateSpanSize() {
        if (gridLayoutManager == null) {
            return;
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Four adapter view types take a whole row and every other item takes one column.
                // With spanCount 4 a full-row item returns 4 and a plain entry 1, so four entries
                // share a row.
                int type = serviceListAdapter.getItemViewType(position);
                if (type == ServiceAdapter.b || type == ServiceAdapter.f || type == ServiceAdapter.h || type ==
                        ServiceAdapter.c) {
                    // 这些类型占满整行
                    return spanCount;
                }
                return 1;
            }
        });
    }
    /**
     * Becomes true only on the first tick, so a timer that has been started but has not ticked yet
     * reads as not counting.
     */
    private boolean isCountDownTimer = false;
    /**
     * Builds a timer of the given number of seconds that ticks once a second; it is not started
     * here.
     */
    private CountDownTimer getCountDownTimer(int second) {
        return new CountDownTimer(second*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // 开始计时
                if (analytics == null) {
                    // Opens a page record if none exists, so time keeps being measured while
                    // paused.
                    onPageStart();
                }
                isCountDownTimer = true;

            }

            @Override
            public void onFinish() {//计时结束
                // New length in seconds from three random digits plus 10: it ranges from 10 (all
                // zero) to 709 (6, 9, 9); digits 3, 4, 5 give 300 + 40 + 5 + 10 = 355.
                timerRandom = random.nextInt(7) *100 + random.nextInt(10)*10 + random.nextInt(10) + 10;
                isCountDownTimer = false;
                // A fresh timer is chained before the flush, so background timing continues in
                // back-to-back chunks until onResume cancels it.
                countDownTimer = getCountDownTimer(timerRandom);
                countDownTimer.start();
                tznewsCountDown();
            }
        };
    }
    /**
     * Closes the current record with its duration and opens a new one at once, splitting one long
     * stay into several records.
     */
    private void tznewsCountDown(){
        if (analytics != null) {
            analytics.sendWithDuration();
            analytics = null;
        }
        if (analytics == null) {
            onPageStart();
        }
    }
    /**
     * Detaches the pager before resetting the indicator and attaching the new adapter, so the
     * indicator does not keep tracking the old pages.
     */
    private void initBanner(List<BannerBean> list) {
        bannerAdapter = new BannerAdapter(list, R.layout.item_banner);
        vpBanner.setAdapter(null);
        bannerIndicator.resetBannerView();
        vpBanner.setAdapter(bannerAdapter);
        // Both calls target size × 5000, e.g. 15000 for three banners, so the pager starts far
        // from position 0.
        vpBanner.setCurrentPos(list.size() * 5000);
        vpBanner.setCurrentItem(list.size() * 5000, false);
    }

    /**
     * Needs spanCount already read from resources, since the layout manager's columns and the
     * choice of decoration depend on it.
     */
    private void initServiceList() {
        serviceListAdapter = new ServiceAdapter();
        serviceListAdapter.a = spanCount;
        serviceListAdapter.setOnItemClickListener(this);
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        rv_service.setLayoutManager(gridLayoutManager);
        if (gridDecoration == null) {
            gridDecoration = new ServiceGridDecoration(getContext());
        }
        // Removing first keeps repeated setup from stacking the same decoration; it is added back
        // only for a three-column grid.
        rv_service.removeItemDecoration(gridDecoration);
        if (spanCount == 3) {
            rv_service.addItemDecoration(gridDecoration);
        }
        rv_service.setAdapter(serviceListAdapter);

        // The tab strip follows this grid's scrolling and can fold the app bar, report its
        // selected tab, or change the app bar container's minimum height.
        mTabSticker.attachRecyclerView(rv_service, this);
        mTabSticker.setInteractListener(new ServiceTabSticker.InteractListener() {
            @Override
            public void foldAppbar() {
                appBar.setExpanded(false);
            }

            @Override
            public void syncSelectedState(@Nullable ServiceBean selectedTab) {
                serviceListAdapter.l(selectedTab);
            }

            @Override
            public void updateAppBarHeight(int height) {
                appBarContainer.setMinimumHeight(height);
            }
        });
        // Runs after the layout manager exists, since calculateSpanSize does nothing without it.
        calculateSpanSize();
        rv_service.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                onRecyclerViewScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                onRecyclerViewScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void listenAppbar() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The app bar counts as fully collapsed when the offset's magnitude equals the total
            // scroll range; the totalCollapsed flag sends the tab strip one sync per change
            // instead of one per offset event.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //offset ：位移
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    //完全折叠
                    if (!totalCollapsed) {
                        totalCollapsed = true;
                        mTabSticker.syncAppbarStatus(true);
                    }
                } else {
                    if (totalCollapsed) {
                        totalCollapsed = false;
                        mTabSticker.syncAppbarStatus(false);
                    }
                }
            }
        });
    }

    /**
     * Order matters: spanCount is parsed before initServiceList, and setColumnList creates the
     * column adapter before any response can reach loadColumnData.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void initView(View view, ServicePresenter presenter) {
        refreshLayout.addHeader(new ServiceRefreshHeader(R.layout.service_default_header, 2), 2);
        // The refresh layout's data stuffer routes its callback to loadService; its load body is
        // empty.
        refreshLayout.addDataStuffer(new DataStuffer() {
            @Override
            public void load() {

            }

            @Override
            public void a() {
                loadService();
            }
        });
        // Parsed from a string resource, so a non-numeric value throws NumberFormatException here.
        spanCount = Integer.parseInt(getResources().getString(R.string.service_item_count));
        switchStyle();
        listenAppbar();
        initServiceList();
        setColumnList();
        loadingView.startLoading();
        loadingView.setListener(new LoadingView.ReloadListener() {
            @Override
            public boolean reLoad(View view) {
                loadService();
                return true;
            }
        });
        // The first fetch starts here only when isInitLoadData allows it; otherwise loading waits
        // for notifyFragmentFlash or a reload.
        if (isInitLoadData()) {
            refreshLayout.autoRefresh();
        }
        // Initial banner height assumes no weather: the DensityUtil.c value minus the horizontal
        // banner margin on both sides, then scaled by the banner ratio in setCardViewHeight.
        setCardViewHeight((int) (DensityUtil.c(XSBCoreApplication.getInstance()) - XSBCoreApplication.getInstance
                ().getResources().getDimension(com.pribevan.xsb_service.R.dimen.service_banner_margin_horizontal) * 2));
    }

    public int getTopMargin() {
        return 0;
    }

    @Override
    public int isShowHomeFloatView() {
        return 2;
    }

    /**
     * 当前页面加载成功
     */
    @MvpNetResult(netRequestCode = 1)
    public void loadServiceSuccess(ServiceResponse bean) {
        // The loading view is hidden right away, but the data itself is drawn only after the
        // refresh completion callback runs.
        loadSuccess(bean, true);
        loadingView.stopLoading();
    }

    @MvpNetResult(isSuccess = false, netRequestCode = 1)
    public void loadServiceFail(String errorMessage, int ret) {
        // 加载失败
        if (refreshLayout != null) {
            // Toast and error page are shown from the completion callback, after the refresh
            // header has finished; with no refresh layout nothing is shown.
            refreshLayout.completeRefresh(new LoadListener() {
                @Override
                public void a() {
                    // 刷新完成
                    ToastUtils.h(getContext(), errorMessage);
                    disMissProgressError(errorMessage, ret);
                }
            });
        }
    }

    /**
     * 显示网络错误时候的loading失败状态
     */
    @Override
    public void disMissProgressError(String errorMessage, int ret) {
        // Makes the loading view visible again in case it was hidden, then shows the network-error
        // image, the message and a reload button; reloading goes through the listener set in
        // initView.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setReloadText("重新加载")
                .stopLoadingError(R.mipmap.defaultpage_network, errorMessage, true);
    }

    /**
     * Called with isRefresh true by the network success handler and with false by
     * refreshUseHistory. It first gathers every service entry from each category and its direct
     * children, one level deep, into serviceUseList, which is used only to check the stored
     * history.
     */
    public void loadSuccess(final ServiceResponse data, final boolean isRefresh) {
        response = data;
        // Fetched anew on every call, including history redraws.
        serviceUseCategoryBean = ServicePresenter.getSearchHistory();
        if (data.category_list != null) {
            List<ServiceBean> serviceUseList = new ArrayList<>();
            for (ServiceCategoryBean categoryBean : data.category_list) {
                if (categoryBean != null) {
                    if (categoryBean.web_link_list != null) {
                        serviceUseList.addAll(categoryBean.web_link_list);
                    }
                    List<ServiceCategoryBean> serviceCategoryBeans = categoryBean.children;
                    if (serviceCategoryBeans != null && !serviceCategoryBeans.isEmpty()) {
                        for (ServiceCategoryBean serviceCategoryBean : serviceCategoryBeans) {
                            List<ServiceBean> serviceBeans = serviceCategoryBean.web_link_list;
                            if (serviceBeans != null) {
                                serviceUseList.addAll(serviceBeans);
                            }
                        }
                    }
                }
            }
            // 没有服务数据时不显示使用历史
            if (serviceUseList.size() == 0) {
                serviceUseCategoryBean = null;
            }
            if (serviceUseCategoryBean != null) {
                List<ServiceBean> serviceUseCategoryBeanWebLinkList = serviceUseCategoryBean.web_link_list;
                if (serviceUseCategoryBeanWebLinkList != null) {
                    Iterator<ServiceBean> list = serviceUseCategoryBeanWebLinkList.iterator();
                    while (list.hasNext()) {
                        ServiceBean historyBean = list.next();
                        // Matching relies on ServiceBean equality through contains and indexOf. A
                        // matched history item is replaced by the freshly loaded instance and an
                        // unmatched one is dropped through the iterator; history [A, X] against
                        // current [A, B] becomes [new A].
                        if (serviceUseList.contains(historyBean)) {
                            //包含就更新这个浏览的历史数据，数据可能会改变
                            serviceUseCategoryBean.web_link_list.set(serviceUseCategoryBean.web_link_list.indexOf(historyBean),
                                    serviceUseList.get(serviceUseList.indexOf(historyBean)));
                        } else {
                            list.remove();
                        }
                    }
                }
            }
        }
        // The remaining history is wrapped into one ServiceBean whose useHistory holds a copy of
        // the list, that wrapper becomes the category's only entry, and the category goes to index
        // 0; history [A, B] becomes a category holding one bean with useHistory [A, B].
        if (serviceUseCategoryBean != null) {
            List<ServiceBean> serviceUseCategoryBeanWebLinkList = serviceUseCategoryBean.web_link_list;
            if (serviceUseCategoryBeanWebLinkList != null && serviceUseCategoryBeanWebLinkList.size() > 0) {
                // Without a category list the history is neither checked nor inserted.
                if (data.category_list != null) {
                    ServiceBean serviceBean = new ServiceBean();
                    serviceBean.useHistory = new ArrayList<>(serviceUseCategoryBean.web_link_list);
                    serviceUseCategoryBean.web_link_list.clear();
                    serviceUseCategoryBean.web_link_list.add(serviceBean);//末尾添加
                    data.category_list.add(0, serviceUseCategoryBean);//首部添加
                }
            }
        }
        // All view updates happen in the completion callback; with no refresh layout nothing is
        // drawn, though response is already stored.
        if (refreshLayout != null) {
            refreshLayout.completeRefresh(new LoadListener() {
                @Override
                public void a() {
                    // History redraws (isRefresh false) skip banner and news column, so only
                    // weather, tabs and grid update.
                    if (isRefresh) {
                        loadBannerData(data.top_list);
                    }
                    showWeatherData(data);
                    if (isRefresh) {
                        loadColumnData(data);
                    }
                    // Tabs receive the list with the history category at index 0, so it counts
                    // toward the tab minimum.
                    loadTabData(data.category_list, isRefresh);
                    loadServiceData(data.category_list);
                }
            });
        }
    }

    /**
     * Triggers the same pull-to-refresh path as the first load.
     */
    @Override
    public void notifyFragmentFlash() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Expands the app bar first so refreshed content shows from the top, then asks the presenter;
     * results come back through loadServiceSuccess or loadServiceFail.
     */
    private void loadService() {
        appBar.setExpanded(true);
        presenter.getService();
    }

    /**
     * A null or empty banner list hides the whole banner container; otherwise the list is sorted
     * in place by BannerBean's natural order.
     */
    private void loadBannerData(List<BannerBean> data) {
        if (data == null || data.isEmpty()) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }
        Collections.sort(data);
        bannerContainer.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.is_show_banner_divider)) {
            bannerContainer.setDividerDrawable(getResources().getDrawable(R.drawable.line1));
        } else {
            bannerContainer.setDividerDrawable(null);
        }
        // Refilled from the current adapter so the comparison sees the pager's present items; with
        // no adapter yet it stays empty.
        oldData.clear();
        if (bannerAdapter != null) {
            oldData.addAll(bannerAdapter.getData());
        }
        BannerBean bannerBean = new BannerBean();
        // The pager is rebuilt only when BeanUtils.isSameItem reports a difference, so an
        // unchanged refresh keeps the current page; looping and the indicator are set up either
        // way.
        if (!BeanUtils.isSameItem(oldData, data, bannerBean)) {
            LogUtils.m("sameItem==>" + BeanUtils.isSameItem(oldData, data, bannerBean));
            initBanner(data);
        }
        vpBanner.startLoop();
        bannerIndicator.setAdapter(new BannerIndicatorLayout.IndicatorAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused dots are reset to normal size before the scroll callback scales them
                // again.
                if (convertView != null) {
                    //复用
                    convertView.setScaleX(1f);
                    convertView.setScaleY(1f);
                    return convertView;
                }
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_dot, parent, false);
            }

            @Override
            public void onPagerScrolled(int position, View currentView, float positionOffset, int nextPosition,
                                        View nextView, float positionOffsetPixels) {
                //这里做选中效果
                int childCount = bannerIndicator.getChildCount();
                // Every dot other than the two involved in the current scroll goes back to scale
                // 1.
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = bannerIndicator.getChildAt(i);
                        if (child != null && child != nextView && child != currentView) {
                            child.setScaleX(1f);
                            child.setScaleY(1f);
                        }
                    }
                }
                if (nextView != null) {
                    // As positionOffset goes from 0 to 1 the next dot grows from 1 to 5/3 while
                    // the current one shrinks from 5/3 to 1; at 0.5 both are 4/3.
                    nextView.setScaleX(1f + positionOffset * 2 / 3f);
                    nextView.setScaleY(nextView.getScaleX());
                }
                if (currentView != null) {
                    currentView.setScaleX(5 / 3f - positionOffset * 2 / 3f);
                    currentView.setScaleY(currentView.getScaleX());
                }
            }
        });
        bannerIndicator.setupWithViewPager(vpBanner);
        // Dots show only when the resource flag allows it and there is more than one child; a
        // single banner gets no indicator.
        if (getResources().getBoolean(R.bool.is_show_banner_dot)) {
            if (bannerIndicator.getChildCount() > 1) {
                bannerIndicator.setVisibility(View.VISIBLE);
            } else {
                bannerIndicator.setVisibility(View.GONE);
            }
        } else {
            bannerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tab strip when the list is null, empty or shorter than the service_tan_min_goneTab
     * integer, and drops the app bar's minimum height to 0 so it can collapse fully; otherwise the
     * presenter's processed list is passed along with isRefresh.
     */
    private void loadTabData(List<ServiceCategoryBean> data, boolean isRefresh) {
        if (data == null || data.isEmpty() || data.size() < getResources().getInteger(R.integer.service_tan_min_goneTab)) {
            mTabSticker.setVisibility(View.GONE);
            appBarContainer.setMinimumHeight(0);
            return;
        }
        appBarContainer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.service_min_height));
        mTabSticker.setVisibility(View.VISIBLE);
        mTabSticker.setTabData(presenter.handleServiceCategoryList(data), isRefresh);
    }

    /**
     * The grid receives whatever list mTabSticker.setData builds from the unprocessed categories,
     * so tab strip and grid are fed by the same call.
     */
    private void loadServiceData(List<ServiceCategoryBean> data) {
        //注意需要将tabData进行处理
        List<ServiceBean> serviceReuseList = mTabSticker.setData(data);
        serviceListAdapter.setData(serviceReuseList);
    }

    /**
     * Needs setColumnList to have created the adapter first; a null response or empty custom list
     * just hides the column.
     */
    public void loadColumnData(ServiceResponse bean) {
        if (bean == null || bean.custom_list == null || bean.custom_list.size() == 0) {
            rlv_column.setVisibility(View.GONE);
            return;
        }
        for (NewsBean newsBean : bean.custom_list) {
            // Every column item is forced to list type 5 before it is compared or shown.
            newsBean.list_type = 5;
        }
        rlv_column.setVisibility(View.VISIBLE);
        boolean isSame = BeanUtils.isSameItem(adapter.getData(), bean.custom_list, new NewsBean());
        LogUtils.m("same==>" + isSame);
        // Unchanged data is not set again, avoiding a full rebind of the column.
        if (!isSame) {
            adapter.setData(bean.custom_list);
        }
        ((DefaultItemAnimator) rlv_column.getItemAnimator()).setSupportsChangeAnimations(false);
        // The listener is replaced on each load. Items without a url do nothing; others open
        // through the news jump with request code 10101 and are marked read when the row view is
        // present.
        adapter.setOnItemClickListener(((itemView, newsBean, position) -> {
            if (!TextUtils.isEmpty(newsBean.url)) {
                Pair<Bundle, String> pair = NewsCommonUtils.getNewsJump(newsBean);
                JumpUtils.activityJump(ServiceFragment.this, pair.second, pair.first, 10101);
                if (itemView != null) {
                    NewsCommonUtils.changeViewReadStatus(itemView, newsBean, 2);
                    newsBean.mark_read = 1;
                }
            }
        }));
    }

    /**
     * Each bound row gets top padding from the column margin dimension; its divider is hidden with
     * INVISIBLE, which keeps its space, and gets the same top margin.
     */
    private void setColumnList() {
        adapter = new NewsBeanListAdapter(getMyContext(), new ArrayList<NewsBean>()) {
            @Override
            public void onBindViewHolder(NewsBeanViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                int topMargin = ServiceFragment.this.getResources().getDimensionPixelSize(R.dimen.service_column_news_list_margin_top);
                holder.itemView.setPadding(0, topMargin, 0, 0);
                View divider = holder.itemView.findViewById(R.id.view_line);
                if (divider != null && divider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    divider.setVisibility(View.INVISIBLE);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
                    marginLayoutParams.topMargin = topMargin;
                    divider.setLayoutParams(marginLayoutParams);
                }
            }
        };
        adapter.op_location = "服务";
        adapter.pageType = "服务";
        rlv_column.setAdapter(adapter);
    }

    /**
     * Retry from the loading view refetches through loadService.
     */
    @Override
    public boolean reLoad(View view) {
        loadService();
        return true;
    }

    /**
     * The weather layout's top margin is first set to the vertical banner margin, which stays in
     * effect when there is no weather; with weather it is reset to 0 further down.
     */
    private void showWeatherData(ServiceResponse response) {
        if (service_weather_layout != null && service_weather_layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) service_weather_layout.getLayoutParams();
            marginLayoutParams.topMargin = XSBCoreApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.service_banner_margin_vertical);
            service_weather_layout.requestLayout();
        }
        if (response == null) {
            noWeatherData();
            return;
        }
        Weather weather = response.weather;
        // A weather object with every field null counts as no weather.
        if (BeanUtils.isAllFieldsNull(weather)) {
            noWeatherData();
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) weather_widget.getLayoutParams();
        // While the banner is visible the widget gets a negative top margin from DensityUtil.a
        // with 50f, pulling it up over the view above; without a banner the margin is 0.
        layoutParams.topMargin = bannerContainer.getVisibility() == View.VISIBLE ? -DensityUtil.a(getContext(),
                50f) : 0;
        weather_widget.setLayoutParams(layoutParams);
        if (rlv_column.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParamsWidget = (ViewGroup.MarginLayoutParams) rlv_column.getLayoutParams();
            layoutParamsWidget.topMargin = -DensityUtil.a(getContext(), 5f);
        }
        weather_widget.setWeatherData(weather, getActivity());
        // With weather the banner goes edge to edge: no side margins, no rounded corners, and a
        // height based on the full DensityUtil.c value instead of that value minus margins.
        setBannerMarginAndConner(0, 0);
        if (service_weather_layout != null && service_weather_layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) service_weather_layout.getLayoutParams();
            marginLayoutParams.topMargin = 0;
            service_weather_layout.requestLayout();
        }
        setCardViewHeight(DensityUtil.c(XSBCoreApplication.getInstance()));
        weather_widget.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the same margin to both sides and the given corner radius; does nothing when the
     * card is absent.
     */
    private void setBannerMarginAndConner(int margin, int conner) {
        if (cv_banner != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) cv_banner.getLayoutParams();
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
            cv_banner.setLayoutParams(marginLayoutParams);
            cv_banner.setRadius(conner);
        }
    }

    /**
     * Restores the margined, rounded banner and its matching height that showWeatherData removes,
     * and hides the weather widget.
     */
    private void noWeatherData() {
        setCardViewHeight((int) (DensityUtil.c(XSBCoreApplication.getInstance()) - XSBCoreApplication.getInstance
                ().getResources().getDimension(com.pribevan.xsb_service.R.dimen.service_banner_margin_horizontal) * 2));
        weather_widget.setVisibility(View.GONE);
        setBannerMarginAndConner(getResources().getDimensionPixelSize(R.dimen.service_banner_margin_horizontal),
                getResources().getDimensionPixelSize(R.dimen.service_banner_radius_4));
    }

    /**
     * With argument style equal to activity, in any case, and a title view present, shows a white
     * title bar with black text; any other value clears inActivity, and no arguments leaves it
     * unchanged.
     */
    private void switchStyle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String pageStyle = arguments.getString("style");
            if ("activity".equalsIgnoreCase(pageStyle) && newsTitleView != null) {
                inActivity = true;
                newsTitleView.setBackgroundImageDrawable(R.drawable.news_title_bg_default_white);
                newsTitleView.setTitleText(getString(R.string.service_title), Color.BLACK);
                newsTitleView.showOnlyTitle();
            } else {
                inActivity = false;
            }

        }
    }

    /**
     * Saves the click first, so it can be replayed after login.
     */
    @Override
    public void onItemClick(View view, ServiceBean data, int position) {
        this.clickItem = data;
        this.clickPosition = position;
        this.view = view;
        // Login-only services open the login screen when signed out; request code 1001 lets
        // onActivityResult resume the same click.
        if (data.need_login) {
            if (XSBCoreApplication.getInstance().isLogin()) {
                toDetail(view, data, position);
            } else {
                JumpUtils.activityJump(this, R.string.loginregister_login_path, 1001);
            }
        } else {
            toDetail(view, data, position);
        }
    }

    /***
     * 获取标题栏的高度
     */
    public int getServiceTitleHeight() {
        //先获取自己的titlebar 在获取xsbmainactivity的titlebar
        if (inActivity && newsTitleView != null && newsTitleView.getVisibility() == View.VISIBLE) {
            return newsTitleView.getHeight();
        }

        // When not in activity style, the host BaseActivity's visible title wins over this
        // fragment's own; -1 means no visible title was found.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            View titleLayout = ((BaseActivity) activity).titleView;
            if (titleLayout != null && titleLayout.getVisibility() == View.VISIBLE) {
                return titleLayout.getHeight();
            }
        }
        if (newsTitleView != null && newsTitleView.getVisibility() == View.VISIBLE) {
            return newsTitleView.getHeight();
        }
        return -1;

    }

    /**
     * Does nothing for a service without a url.
     */
    public void toDetail(View view, ServiceBean serviceBean, int position) {
        if (!TextUtils.isEmpty(serviceBean.service_url)) {
            // Records the first visible grid child's adapter position and top offset before the
            // history redraw changes the list.
            if (gridLayoutManager != null) {
                View item = gridLayoutManager.getChildAt(0);
                if (item != null) {
                    lastOffset = item.getTop();
                    lastPosition = gridLayoutManager.getPosition(item);
                }
            }
            // Stores the click as history, then schedules the delayed history redraw.
            ServicePresenter.putUserHistory(serviceBean);
            refreshUseHistory();
            UMengToolsInit.doTask(getContext(),getResources().getInteger(R.integer.service_task_name));
            Bundle args = new Bundle();
            args.putString("x_serviceID", serviceBean.id);
            args.putString("x_serviceName", serviceBean.name);
            String link = serviceBean.service_url;
            //需要登录的服务带上sessionid
            if (serviceBean.need_login && getResources().getBoolean(com.pribevan.xsb_service
                    .R.bool.service_jump_with_session)) {
                // Applies only when need_login and the service_jump_with_session flag are both
                // true: the link passes through MockUtils.handleUrl with true, gets a sessionid
                // query parameter through Uri's builder, then passes through handleUrl with false.
                link = MockUtils
                        .handleUrl(Uri.parse(MockUtils.handleUrl(link, true))
                                .buildUpon().appendQueryParameter("sessionid",
                                        XSBCoreApplication.getInstance().getSessionId().id).build().toString(), false);
            }
            JumpUtils.activityJump(getContext(), link, args);
            String serviceId = serviceBean.id;
            String serviceName = serviceBean.name;
            // The service id and name go out both as a service_click event and as an analytics
            // click record.
            SWUtil.f(SWUtil.p("service_click").
                    b("service_id", serviceId).
                    b("service_name", serviceName)
            );
            Analytics.create(getContext(), "30001", "服务", false).name("点击服务").serviceID(serviceId).serviceName(serviceName).build().send();
        }
    }

    /* 用户上一次使用的服务 */
    public void refreshUseHistory() {
        // Runs 500 ms later on the calling thread's looper. The history category is taken out of
        // the cached list first, because loadSuccess inserts it at index 0 again and would
        // otherwise add a second copy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (response != null && response.category_list != null) {
                    hasUseList = response.category_list.contains(serviceUseCategoryBean);
                    response.category_list.remove(serviceUseCategoryBean);
                }
                // A view destroyed in the meantime has dropped the response; nothing is rebuilt.
                if (response != null) {
                    loadSuccess(response, false);
                }
            }
        }, 500);
    }


    @Override
    public void onPause() {
        // Flushes the running page record, then starts the background timer unless one has already
        // ticked.
        super.onPause();
        //时间修改成随机;
        if (analytics != null) {
            analytics.sendWithDuration();
            analytics = null;
        }
        if (!isCountDownTimer) {
            countDownTimer = getCountDownTimer(timerRandom);
            countDownTimer.start();
        }
        // onPageEnd only applies to a visible, unhidden top-level fragment; nested fragments leave
        // timing to their parent.
        if (!hidden && isVisible()) {
            //父 fragment 不可见直接忽略自己的
            if (getParentFragment() == null) {
                onPageEnd();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the background timer only when isCountDownTimer shows it has ticked.
        if (isCountDownTimer){
            countDownTimer.cancel();
            isCountDownTimer = false;
        }
        // Page timing restarts only for an unhidden top-level fragment.
        if (!hidden) {
            if (getParentFragment() == null) {
                onPageStart();
            }
        }
        if (response != null) {
            // A true tag under item_data_search_use triggers a history redraw, but only once a
            // response has been loaded.
            Object tag = XSBCoreApplication.getInstance().getTag(R.id.item_data_search_use);
            if (tag instanceof Boolean && (Boolean) tag) {
                refreshUseHistory();
            }
        }
    }

    /**
     * Opens a new stay record; its duration is sent later through sendWithDuration.
     */
    private void onPageStart() {
        analytics = Analytics.create(getContext(), "APS0007", "服务", true).name("服务页停留时长").build();
    }

    /**
     * Sends the open record, if any, and clears it so a later start begins fresh.
     */
    public void onPageEnd() {
        if (analytics != null) {
            analytics.sendWithDuration();
        }
        analytics = null;
    }

    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);
        // Hiding closes the stay record and showing opens a new one; hidden also steers the pause
        // and resume checks.
        hidden = isHide;
        if (isHide) {
            isHideView = true;
            onPageEnd();
        } else {
            if (isHideView) {
                isHideView = false;
            }
            onPageStart();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the background timer and flushes timing, then drops adapters, layout helpers,
        // the cached response and history, and resets flags so the next view starts from scratch.
        super.onDestroyView();
        if (countDownTimer!=null){
            countDownTimer.cancel();
            isCountDownTimer = false;
        }
        if (analytics != null) {
            analytics.sendWithDuration();
            analytics = null;
        }
        serviceListAdapter = null;
        gridLayoutManager = null;
        gridDecoration = null;
        isHideView = true;
        response = null;
        serviceUseCategoryBean = null;
        bannerAdapter = null;
        oldData = new ArrayList<>();
        adapter = null;
        totalCollapsed = false;
        inActivity = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request from onItemClick is handled; the saved click is opened when the
        // user is now logged in, whatever resultCode says.
        if (requestCode == 1001) {
            //直接登录成功跳转
            if (XSBCoreApplication.getInstance().isLogin()) {
                toDetail(view, clickItem, clickPosition);
            }
        }
    }

    /**
     * Height = given size × service_banner_pic_ratio, e.g. 1000 with a 40% ratio gives 400. A
     * ratio of 0 or less leaves the height unchanged, and nothing happens when the card is absent.
     */
    public void setCardViewHeight(int dimensionPixelSize) {
        if (cv_banner == null) {
            return;
        }
        float f = XSBCoreApplication.getInstance().getResources().getFraction(R.fraction.service_banner_pic_ratio, 1,
                1);
        if (f > 0) {
            ViewGroup.LayoutParams layoutParams = cv_banner.getLayoutParams();
            layoutParams.height = (int) (dimensionPixelSize * f);
            cv_banner.setLayoutParams(layoutParams);
        }

    }

}
