/*
 * Connects a NewsSearchActivity to its views. The constructor looks up each view by id, casts it
 * to the field's type and stores it on the activity. Five views are also clickable and send their
 * clicks to the activity's onClick through debouncing listeners: the AI search area, the cancel
 * area and three condition buttons (type, channel and history). unbind clears every field, removes
 * those five listeners and then drops its references. A second call to unbind throws
 * IllegalStateException.
 */
package com.pribevan.xsb_news.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.pribevan.view.LoadingView;
import com.pribevan.view.RoundEditTextView;
import com.pribevan.view.RoundTextView;
import com.pribevan.view.xrecyclerview.XRecyclerView;
import com.pribevan.widget.NewsListPlaceholderView;
import com.pribevan.xsb_news.R;

public class NewsSearchActivity_ViewBinding implements Unbinder {
    private NewsSearchActivity target;

    /**
     * These hold the five clickable views so unbind can remove their listeners; no other field
     * needs a second reference.
     */
    private View flAiSearchView;

    private View flCancelView;

    private View rtvAllTypeView;

    private View rtvAllChannelView;

    private View rtvAllHistoryView;

    @UiThread
    public NewsSearchActivity_ViewBinding(NewsSearchActivity target) {
        // With no view given, the window's decor view is the search root, so every id below must
        // be in the activity's content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewsSearchActivity_ViewBinding(final NewsSearchActivity target, View source) {
        this.target = target;

        View view;
        // ll_result and the other fields bound with findRequiredView are stored as plain View with
        // no cast. A missing id makes the lookup throw, naming the field.
        target.ll_result = Utils.findRequiredView(source, R.id.ll_result, "field 'll_result'");
        view = Utils.findRequiredView(source, R.id.fl_ai_search, "field 'fl_ai_search' and method 'onClick'");
        target.fl_ai_search = Utils.castView(view, R.id.fl_ai_search, "field 'fl_ai_search'", FrameLayout.class);
        flAiSearchView = view;
        // Clicks on the AI search area reach the activity's shared onClick, which can tell the
        // views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.rev_search = Utils.findRequiredViewAsType(source, R.id.rev_search, "field 'rev_search'", RoundEditTextView.class);
        target.fl_content = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'fl_content'", FrameLayout.class);
        // The cancel area is bound and wired the same way, through the same onClick.
        view = Utils.findRequiredView(source, R.id.fl_cancel, "field 'fl_cancel' and method 'onClick'");
        target.fl_cancel = Utils.castView(view, R.id.fl_cancel, "field 'fl_cancel'", FrameLayout.class);
        flCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The remaining lookups in this group are plain bindings with no listener, used for
        // loading, placeholder, list and empty-state views.
        target.lv_loading = Utils.findRequiredViewAsType(source, R.id.lv_loading, "field 'lv_loading'", LoadingView.class);
        target.searchPlaceHolder = Utils.findRequiredViewAsType(source, R.id.searchPlaceHolder, "field 'searchPlaceHolder'", NewsListPlaceholderView.class);
        // Only xrv_hotSearch is bound as a RecyclerView; the keyword and result lists use
        // XRecyclerView, so the field types must match.
        target.xrv_hotSearch = Utils.findRequiredViewAsType(source, R.id.xrv_hotSearch, "field 'xrv_hotSearch'", RecyclerView.class);
        target.xrv_keyWordSearch = Utils.findRequiredViewAsType(source, R.id.xrv_keyWordSearch, "field 'xrv_keyWordSearch'", XRecyclerView.class);
        target.xrv_result = Utils.findRequiredViewAsType(source, R.id.xrv_result, "field 'xrv_result'", XRecyclerView.class);
        target.trv_empty = Utils.findRequiredViewAsType(source, R.id.trv_empty, "field 'trv_empty'", TextView.class);
        target.view_status_bar = Utils.findRequiredView(source, R.id.view_status_bar, "field 'view_status_bar'");
        // The three condition buttons (type, channel and history) each get their own debouncing
        // listener but all go to the same onClick.
        view = Utils.findRequiredView(source, R.id.rtv_allType, "field 'rtv_allType' and method 'onClick'");
        target.rtv_allType = Utils.castView(view, R.id.rtv_allType, "field 'rtv_allType'", RoundTextView.class);
        rtvAllTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rtv_allChannel, "field 'rtv_allChannel' and method 'onClick'");
        target.rtv_allChannel = Utils.castView(view, R.id.rtv_allChannel, "field 'rtv_allChannel'", RoundTextView.class);
        rtvAllChannelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.rtv_allHistory, "field 'rtv_allHistory' and method 'onClick'");
        target.rtv_allHistory = Utils.castView(view, R.id.rtv_allHistory, "field 'rtv_allHistory'", RoundTextView.class);
        rtvAllHistoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // ll_searchCondition must be a RelativeLayout in the layout, or the cast fails here.
        target.ll_searchCondition = Utils.findRequiredViewAsType(source, R.id.ll_searchCondition, "field 'll_searchCondition'", RelativeLayout.class);
        target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
        target.lvConditionLoading = Utils.findRequiredViewAsType(source, R.id.lvConditionLoading, "field 'lvConditionLoading'", LoadingView.class);
        target.newsPlaceHolder = Utils.findRequiredViewAsType(source, R.id.newsPlaceHolder, "field 'newsPlaceHolder'", NewsListPlaceholderView.class);
        // flLoadingLayout is bound as a plain View, so no cast is applied.
        target.flLoadingLayout = Utils.findRequiredView(source, R.id.flLoadingLayout, "field 'flLoadingLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        NewsSearchActivity target = this.target;
        // Clearing target first makes unbind run only once; calling it again throws instead of
        // nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is set back to null, so the activity keeps no view
        // references after unbinding.
        target.ll_result = null;
        target.fl_ai_search = null;
        target.rev_search = null;
        target.fl_content = null;
        target.fl_cancel = null;
        target.lv_loading = null;
        target.searchPlaceHolder = null;
        target.xrv_hotSearch = null;
        target.xrv_keyWordSearch = null;
        target.xrv_result = null;
        target.trv_empty = null;
        target.view_status_bar = null;
        target.rtv_allType = null;
        target.rtv_allChannel = null;
        target.rtv_allHistory = null;
        target.ll_searchCondition = null;
        target.appBar = null;
        target.lvConditionLoading = null;
        target.newsPlaceHolder = null;
        target.flLoadingLayout = null;

        // Each listener is removed before its reference is dropped, so the views no longer point
        // back at the activity.
        flAiSearchView.setOnClickListener(null);
        flAiSearchView = null;
        flCancelView.setOnClickListener(null);
        flCancelView = null;
        rtvAllTypeView.setOnClickListener(null);
        rtvAllTypeView = null;
        rtvAllChannelView.setOnClickListener(null);
        rtvAllChannelView = null;
        rtvAllHistoryView.setOnClickListener(null);
        rtvAllHistoryView = null;
    }
}
