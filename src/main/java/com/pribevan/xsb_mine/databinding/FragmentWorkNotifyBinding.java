/*
 * Gives typed access to the fragment_work_notify layout: a FrameLayout root holding a LoadingView
 * and an XRecyclerView. inflate passes the new tree to bind, which looks both views up in a fixed
 * order and fails on the first one that is absent.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pribevan.view.LoadingView;
import com.pribevan.view.xrecyclerview.XRecyclerView;
import com.pribevan.xsb_mine.R;

public final class FragmentWorkNotifyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingView lvLoading;

  @NonNull
  public final XRecyclerView messageRecycler;

  private FragmentWorkNotifyBinding(@NonNull FrameLayout rootView,
      @NonNull LoadingView lvLoading, @NonNull XRecyclerView messageRecycler) {
    this.rootView = rootView;
    this.lvLoading = lvLoading;
    this.messageRecycler = messageRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached lets the parent supply layout params without adding the view; the
    // addView below does the attaching, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_work_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkNotifyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The loading view is checked before the recycler, so when both are absent the exception
      // reports the lv_loading ID.
      id = R.id.lv_loading;
      LoadingView lvLoading = (LoadingView) rootView.findViewById(id);
      if (lvLoading == null) {
        break missingId;
      }

      id = R.id.message_recycler;
      XRecyclerView messageRecycler = (XRecyclerView) rootView.findViewById(id);
      if (messageRecycler == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails this cast with
      // ClassCastException rather than with the missing-view error.
      return new FragmentWorkNotifyBinding((FrameLayout) rootView, lvLoading, messageRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
