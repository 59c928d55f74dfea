/*
 * Binds the news_activity_news_search layout, the largest of these bindings, exposing 35 views of
 * the search screen: the search box and cancel controls, condition buttons, history and hot-search
 * lists, result lists, placeholders and loading views. Both inflate methods create the view tree
 * and pass it to bind, which looks up each id in the order the fields are declared. Only when all
 * 35 lookups succeed does bind cast the root to LinearLayout and call the private constructor.
 * Otherwise it throws a NullPointerException naming the first missing id, so the caller never
 * receives a partly filled binding.
 */
package com.pribevan.xsb_news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.pribevan.view.LoadingView;
import com.pribevan.view.RoundEditTextView;
import com.pribevan.view.RoundTextView;
import com.pribevan.view.tablayout.ViewPagerTabLayout;
import com.pribevan.view.xrecyclerview.XRecyclerView;
import com.pribevan.widget.NewsListPlaceholderView;
import com.pribevan.widget.ScrollTextSwitcher;
import com.pribevan.xsb_news.R;

/**
 * Every public field is non-null after construction, since the private constructor is called only
 * from bind, which checks each lookup.
 */
public final class NewsActivityNewsSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout flAiSearch;

  @NonNull
  public final FrameLayout flCancel;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout flLoadingLayout;

  @NonNull
  public final LinearLayout llResult;

  /**
   * Declared as a RelativeLayout, so the view at ll_searchCondition must be one, whatever prefix
   * its id carries.
   */
  @NonNull
  public final RelativeLayout llSearchCondition;

  @NonNull
  public final LinearLayout llTopContent;

  /**
   * Two separate LoadingView fields with different ids; each is looked up on its own, so both must
   * exist in the layout.
   */
  @NonNull
  public final LoadingView lvConditionLoading;

  @NonNull
  public final LoadingView lvLoading;

  /**
   * newsPlaceHolder and searchPlaceHolder share the NewsListPlaceholderView type, but are bound by
   * different ids, so neither can stand in for the other.
   */
  @NonNull
  public final NewsListPlaceholderView newsPlaceHolder;

  /**
   * Typed as a LinearLayout, while the six rbCondition fields that follow are RoundTextView.
   */
  @NonNull
  public final LinearLayout rbCondition;

  @NonNull
  public final RoundTextView rbConditionAll;

  @NonNull
  public final RoundTextView rbConditionAuthor;

  @NonNull
  public final RoundTextView rbConditionAutoType;

  @NonNull
  public final RoundTextView rbConditionContent;

  @NonNull
  public final RoundTextView rbConditionTimeType;

  @NonNull
  public final RoundTextView rbConditionTitle;

  @NonNull
  public final RecyclerView rcvForumTopic;

  @NonNull
  public final RecyclerView rcvService;

  @NonNull
  public final RoundEditTextView revSearch;

  /**
   * Declared as ImageView, so any ImageView subclass at rtv_ai_search passes the lookup.
   */
  @NonNull
  public final ImageView rtvAiSearch;

  @NonNull
  public final RoundTextView rtvAllChannel;

  @NonNull
  public final RoundTextView rtvAllHistory;

  @NonNull
  public final RoundTextView rtvAllType;

  @NonNull
  public final RoundTextView rtvCancel;

  @NonNull
  public final ScrollTextSwitcher scrollTextSwitcher;

  @NonNull
  public final NewsListPlaceholderView searchPlaceHolder;

  @NonNull
  public final RoundTextView trvEmpty;

  /**
   * viewConditionTypeLine and viewStatusBar are plain View fields, so the lookup accepts a view of
   * any class at those ids.
   */
  @NonNull
  public final View viewConditionTypeLine;

  @NonNull
  public final View viewStatusBar;

  @NonNull
  public final ViewPagerTabLayout vtlVTab;

  /**
   * A plain RecyclerView, unlike xrvKeyWordSearch and xrvResult, which must be XRecyclerView or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RecyclerView xrvHotSearch;

  @NonNull
  public final XRecyclerView xrvKeyWordSearch;

  @NonNull
  public final XRecyclerView xrvResult;

  /**
   * Takes 36 references in the same order as the fields; bind passes them positionally, so
   * reordering one side without the other puts views of the same type into the wrong field without
   * a compile error.
   */
  private NewsActivityNewsSearchBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FrameLayout flAiSearch, @NonNull FrameLayout flCancel,
      @NonNull FrameLayout flContent, @NonNull FrameLayout flLoadingLayout,
      @NonNull LinearLayout llResult, @NonNull RelativeLayout llSearchCondition,
      @NonNull LinearLayout llTopContent, @NonNull LoadingView lvConditionLoading,
      @NonNull LoadingView lvLoading, @NonNull NewsListPlaceholderView newsPlaceHolder,
      @NonNull LinearLayout rbCondition, @NonNull RoundTextView rbConditionAll,
      @NonNull RoundTextView rbConditionAuthor, @NonNull RoundTextView rbConditionAutoType,
      @NonNull RoundTextView rbConditionContent, @NonNull RoundTextView rbConditionTimeType,
      @NonNull RoundTextView rbConditionTitle, @NonNull RecyclerView rcvForumTopic,
      @NonNull RecyclerView rcvService, @NonNull RoundEditTextView revSearch,
      @NonNull ImageView rtvAiSearch, @NonNull RoundTextView rtvAllChannel,
      @NonNull RoundTextView rtvAllHistory, @NonNull RoundTextView rtvAllType,
      @NonNull RoundTextView rtvCancel, @NonNull ScrollTextSwitcher scrollTextSwitcher,
      @NonNull NewsListPlaceholderView searchPlaceHolder, @NonNull RoundTextView trvEmpty,
      @NonNull View viewConditionTypeLine, @NonNull View viewStatusBar,
      @NonNull ViewPagerTabLayout vtlVTab, @NonNull RecyclerView xrvHotSearch,
      @NonNull XRecyclerView xrvKeyWordSearch, @NonNull XRecyclerView xrvResult) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.flAiSearch = flAiSearch;
    this.flCancel = flCancel;
    this.flContent = flContent;
    this.flLoadingLayout = flLoadingLayout;
    this.llResult = llResult;
    this.llSearchCondition = llSearchCondition;
    this.llTopContent = llTopContent;
    this.lvConditionLoading = lvConditionLoading;
    this.lvLoading = lvLoading;
    this.newsPlaceHolder = newsPlaceHolder;
    this.rbCondition = rbCondition;
    this.rbConditionAll = rbConditionAll;
    this.rbConditionAuthor = rbConditionAuthor;
    this.rbConditionAutoType = rbConditionAutoType;
    this.rbConditionContent = rbConditionContent;
    this.rbConditionTimeType = rbConditionTimeType;
    this.rbConditionTitle = rbConditionTitle;
    this.rcvForumTopic = rcvForumTopic;
    this.rcvService = rcvService;
    this.revSearch = revSearch;
    this.rtvAiSearch = rtvAiSearch;
    this.rtvAllChannel = rtvAllChannel;
    this.rtvAllHistory = rtvAllHistory;
    this.rtvAllType = rtvAllType;
    this.rtvCancel = rtvCancel;
    this.scrollTextSwitcher = scrollTextSwitcher;
    this.searchPlaceHolder = searchPlaceHolder;
    this.trvEmpty = trvEmpty;
    this.viewConditionTypeLine = viewConditionTypeLine;
    this.viewStatusBar = viewStatusBar;
    this.vtlVTab = vtlVTab;
    this.xrvHotSearch = xrvHotSearch;
    this.xrvKeyWordSearch = xrvKeyWordSearch;
    this.xrvResult = xrvResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsActivityNewsSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsActivityNewsSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view; the code attaches it below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.news_activity_news_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsActivityNewsSearchBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    // Lookup order decides what is reported: if appBar and xrv_result are both absent, id still
    // holds appBar when the block is left, so only appBar is named.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.fl_ai_search;
      FrameLayout flAiSearch = rootView.findViewById(id);
      if (flAiSearch == null) {
        break missingId;
      }

      id = R.id.fl_cancel;
      FrameLayout flCancel = rootView.findViewById(id);
      if (flCancel == null) {
        break missingId;
      }

      id = R.id.fl_content;
      FrameLayout flContent = rootView.findViewById(id);
      if (flContent == null) {
        break missingId;
      }

      // R.id names must match the layout ids exactly; this file mixes forms such as
      // flLoadingLayout and fl_content, and changing the case or underscores changes the generated
      // constant.
      id = R.id.flLoadingLayout;
      FrameLayout flLoadingLayout = rootView.findViewById(id);
      if (flLoadingLayout == null) {
        break missingId;
      }

      id = R.id.ll_result;
      LinearLayout llResult = rootView.findViewById(id);
      if (llResult == null) {
        break missingId;
      }

      id = R.id.ll_searchCondition;
      RelativeLayout llSearchCondition = rootView.findViewById(id);
      if (llSearchCondition == null) {
        break missingId;
      }

      id = R.id.ll_TopContent;
      LinearLayout llTopContent = rootView.findViewById(id);
      if (llTopContent == null) {
        break missingId;
      }

      id = R.id.lvConditionLoading;
      LoadingView lvConditionLoading = rootView.findViewById(id);
      if (lvConditionLoading == null) {
        break missingId;
      }

      id = R.id.lv_loading;
      LoadingView lvLoading = rootView.findViewById(id);
      if (lvLoading == null) {
        break missingId;
      }

      id = R.id.newsPlaceHolder;
      // findViewById searches the root and its descendants and returns the first match, so a
      // repeated id binds only the first view found.
      NewsListPlaceholderView newsPlaceHolder = rootView.findViewById(id);
      if (newsPlaceHolder == null) {
        break missingId;
      }

      id = R.id.rbCondition;
      LinearLayout rbCondition = rootView.findViewById(id);
      if (rbCondition == null) {
        break missingId;
      }

      id = R.id.rbConditionAll;
      RoundTextView rbConditionAll = rootView.findViewById(id);
      if (rbConditionAll == null) {
        break missingId;
      }

      id = R.id.rbConditionAuthor;
      RoundTextView rbConditionAuthor = rootView.findViewById(id);
      if (rbConditionAuthor == null) {
        break missingId;
      }

      id = R.id.rbConditionAutoType;
      RoundTextView rbConditionAutoType = rootView.findViewById(id);
      if (rbConditionAutoType == null) {
        break missingId;
      }

      id = R.id.rbConditionContent;
      RoundTextView rbConditionContent = rootView.findViewById(id);
      if (rbConditionContent == null) {
        break missingId;
      }

      id = R.id.rbConditionTimeType;
      RoundTextView rbConditionTimeType = rootView.findViewById(id);
      if (rbConditionTimeType == null) {
        break missingId;
      }

      id = R.id.rbConditionTitle;
      RoundTextView rbConditionTitle = rootView.findViewById(id);
      if (rbConditionTitle == null) {
        break missingId;
      }

      id = R.id.rcv_forum_topic;
      RecyclerView rcvForumTopic = rootView.findViewById(id);
      if (rcvForumTopic == null) {
        break missingId;
      }

      id = R.id.rcv_service;
      RecyclerView rcvService = rootView.findViewById(id);
      if (rcvService == null) {
        break missingId;
      }

      id = R.id.rev_search;
      // Must be a RoundEditTextView; a plain text field at rev_search would fail the cast here
      // instead of returning null.
      RoundEditTextView revSearch = rootView.findViewById(id);
      if (revSearch == null) {
        break missingId;
      }

      id = R.id.rtv_ai_search;
      ImageView rtvAiSearch = rootView.findViewById(id);
      if (rtvAiSearch == null) {
        break missingId;
      }

      id = R.id.rtv_allChannel;
      RoundTextView rtvAllChannel = rootView.findViewById(id);
      if (rtvAllChannel == null) {
        break missingId;
      }

      id = R.id.rtv_allHistory;
      RoundTextView rtvAllHistory = rootView.findViewById(id);
      if (rtvAllHistory == null) {
        break missingId;
      }

      id = R.id.rtv_allType;
      RoundTextView rtvAllType = rootView.findViewById(id);
      if (rtvAllType == null) {
        break missingId;
      }

      id = R.id.rtv_cancel;
      RoundTextView rtvCancel = rootView.findViewById(id);
      if (rtvCancel == null) {
        break missingId;
      }

      id = R.id.scrollTextSwitcher;
      ScrollTextSwitcher scrollTextSwitcher = rootView.findViewById(id);
      if (scrollTextSwitcher == null) {
        break missingId;
      }

      id = R.id.searchPlaceHolder;
      NewsListPlaceholderView searchPlaceHolder = rootView.findViewById(id);
      if (searchPlaceHolder == null) {
        break missingId;
      }

      id = R.id.trv_empty;
      RoundTextView trvEmpty = rootView.findViewById(id);
      if (trvEmpty == null) {
        break missingId;
      }

      id = R.id.viewConditionTypeLine;
      // Any view with this id passes, so this check fails only when the id is absent from the
      // tree.
      View viewConditionTypeLine = rootView.findViewById(id);
      if (viewConditionTypeLine == null) {
        break missingId;
      }

      id = R.id.view_status_bar;
      View viewStatusBar = rootView.findViewById(id);
      if (viewStatusBar == null) {
        break missingId;
      }

      id = R.id.vtl_vTab;
      ViewPagerTabLayout vtlVTab = rootView.findViewById(id);
      if (vtlVTab == null) {
        break missingId;
      }

      id = R.id.xrv_hotSearch;
      RecyclerView xrvHotSearch = rootView.findViewById(id);
      if (xrvHotSearch == null) {
        break missingId;
      }

      id = R.id.xrv_keyWordSearch;
      XRecyclerView xrvKeyWordSearch = rootView.findViewById(id);
      if (xrvKeyWordSearch == null) {
        break missingId;
      }

      id = R.id.xrv_result;
      XRecyclerView xrvResult = rootView.findViewById(id);
      if (xrvResult == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a LinearLayout; a different root type throws
      // ClassCastException only after all 35 lookups have passed.
      return new NewsActivityNewsSearchBinding((LinearLayout) rootView, appBar, flAiSearch,
          flCancel, flContent, flLoadingLayout, llResult, llSearchCondition, llTopContent,
          lvConditionLoading, lvLoading, newsPlaceHolder, rbCondition, rbConditionAll,
          rbConditionAuthor, rbConditionAutoType, rbConditionContent, rbConditionTimeType,
          rbConditionTitle, rcvForumTopic, rcvService, revSearch, rtvAiSearch, rtvAllChannel,
          rtvAllHistory, rtvAllType, rtvCancel, scrollTextSwitcher, searchPlaceHolder, trvEmpty,
          viewConditionTypeLine, viewStatusBar, vtlVTab, xrvHotSearch, xrvKeyWordSearch, xrvResult);
    }
    // Runs only after a break, since success returns inside the block; getResourceName turns id
    // into its full resource name, e.g. the entry for xrv_result when only that view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
