/*
 * Binds the news_activity_news_detail_topic_new layout, exposing its app bar, toolbar, topic
 * header texts, loading view, group list and news list as typed fields beside the root
 * LinearLayout. Both inflate methods create the view tree and hand it to bind. bind looks up every
 * view in a fixed order and only then builds the binding, so a caller either gets all fields
 * filled or gets an exception naming the first id that is missing.
 */
package com.pribevan.xsb_news.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.pribevan.view.CircleImageView;
import com.pribevan.view.LoadingView;
import com.pribevan.view.RoundTextView;
import com.pribevan.view.xrecyclerview.XRecyclerView;
import com.pribevan.widget.NewsTopicGroupRecyclerView;
import com.pribevan.xsb_news.R;

/**
 * Holds 15 views plus the root; every field is non-null once built, because bind is the only
 * caller of the private constructor and checks each view first.
 */
public final class NewsActivityNewsDetailTopicNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CircleImageView civBack;

  @NonNull
  public final ImageView civFigureImg;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final CircleImageView imgCollection;

  @NonNull
  public final CircleImageView imgShare;

  @NonNull
  public final LinearLayout llTopicGroup;

  @NonNull
  public final LoadingView lvLoading;

  @NonNull
  public final NewsTopicGroupRecyclerView rcvGroup;

  @NonNull
  public final RoundTextView rtvOpenTopic;

  @NonNull
  public final RoundTextView rtvTopicSummary;

  @NonNull
  public final RoundTextView rtvTopicTitle;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final XRecyclerView xrvNewsList;

  /**
   * Stores the references as given without checking them; the null checks live in bind, the only
   * place this constructor is called.
   */
  private NewsActivityNewsDetailTopicNewBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull CircleImageView civBack, @NonNull ImageView civFigureImg,
      @NonNull FrameLayout flContent, @NonNull CircleImageView imgCollection,
      @NonNull CircleImageView imgShare, @NonNull LinearLayout llTopicGroup,
      @NonNull LoadingView lvLoading, @NonNull NewsTopicGroupRecyclerView rcvGroup,
      @NonNull RoundTextView rtvOpenTopic, @NonNull RoundTextView rtvTopicSummary,
      @NonNull RoundTextView rtvTopicTitle, @NonNull Toolbar toolBar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull XRecyclerView xrvNewsList) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.civBack = civBack;
    this.civFigureImg = civFigureImg;
    this.flContent = flContent;
    this.imgCollection = imgCollection;
    this.imgShare = imgShare;
    this.llTopicGroup = llTopicGroup;
    this.lvLoading = lvLoading;
    this.rcvGroup = rcvGroup;
    this.rtvOpenTopic = rtvOpenTopic;
    this.rtvTopicSummary = rtvTopicSummary;
    this.rtvTopicTitle = rtvTopicTitle;
    this.toolBar = toolBar;
    this.toolbarLayout = toolbarLayout;
    this.xrvNewsList = xrvNewsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsActivityNewsDetailTopicNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsActivityNewsDetailTopicNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the same bind path runs either way; when
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.news_activity_news_detail_topic_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsActivityNewsDetailTopicNewBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing leaves the block with its id.
    int id;
    // Lookups run in a fixed order, so when several views are missing the exception names only the
    // earliest, e.g. with appBar and toolBar both absent it reports appBar.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.civ_back;
      // findViewById returns the first match in the tree, so a duplicate civ_back id binds
      // whichever view comes first.
      CircleImageView civBack = rootView.findViewById(id);
      if (civBack == null) {
        break missingId;
      }

      id = R.id.civ_figureImg;
      // Read as a plain ImageView, unlike civ_back, img_collection and img_share, which must be
      // CircleImageView instances or the assignment throws ClassCastException.
      ImageView civFigureImg = rootView.findViewById(id);
      if (civFigureImg == null) {
        break missingId;
      }

      id = R.id.fl_content;
      FrameLayout flContent = rootView.findViewById(id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.img_collection;
      CircleImageView imgCollection = rootView.findViewById(id);
      if (imgCollection == null) {
        break missingId;
      }

      id = R.id.img_share;
      CircleImageView imgShare = rootView.findViewById(id);
      if (imgShare == null) {
        break missingId;
      }

      id = R.id.llTopicGroup;
      LinearLayout llTopicGroup = rootView.findViewById(id);
      if (llTopicGroup == null) {
        break missingId;
      }

      id = R.id.lv_loading;
      LoadingView lvLoading = rootView.findViewById(id);
      if (lvLoading == null) {
        break missingId;
      }

      id = R.id.rcv_group;
      // The view at rcv_group must be a NewsTopicGroupRecyclerView; the generic lookup casts to
      // the declared local type.
      NewsTopicGroupRecyclerView rcvGroup = rootView.findViewById(id);
      if (rcvGroup == null) {
        break missingId;
      }

      id = R.id.rtvOpenTopic;
      RoundTextView rtvOpenTopic = rootView.findViewById(id);
      if (rtvOpenTopic == null) {
        break missingId;
      }

      id = R.id.rtv_topic_summary;
      RoundTextView rtvTopicSummary = rootView.findViewById(id);
      if (rtvTopicSummary == null) {
        break missingId;
      }

      id = R.id.rtv_topic_title;
      RoundTextView rtvTopicTitle = rootView.findViewById(id);
      if (rtvTopicTitle == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.xrv_newsList;
      XRecyclerView xrvNewsList = rootView.findViewById(id);
      if (xrvNewsList == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here, after every lookup has succeeded.
      return new NewsActivityNewsDetailTopicNewBinding((LinearLayout) rootView, appBar, civBack,
          civFigureImg, flContent, imgCollection, imgShare, llTopicGroup, lvLoading, rcvGroup,
          rtvOpenTopic, rtvTopicSummary, rtvTopicTitle, toolBar, toolbarLayout, xrvNewsList);
    }
    // getResourceName turns the numeric id into its full resource name, in package:type/entry
    // form, so the message names the id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
