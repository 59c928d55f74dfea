/*
 * Gives typed access to one item_work_notify_comment row: a LinearLayout holding a
 * SlienceRecyclerView and a RoundTextView. inflate creates the row, optionally attaches it, and
 * hands it to bind. bind resolves both children by ID and either wraps them or throws naming the
 * first missing ID.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_mine.R;
import com.pribevan.xsb_mine.widget.SlienceRecyclerView;

public final class ItemWorkNotifyCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SlienceRecyclerView rcvImageComment;

  @NonNull
  public final RoundTextView rtvComment;

  private ItemWorkNotifyCommentBinding(@NonNull LinearLayout rootView,
      @NonNull SlienceRecyclerView rcvImageComment, @NonNull RoundTextView rtvComment) {
    this.rootView = rootView;
    this.rcvImageComment = rcvImageComment;
    this.rtvComment = rtvComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkNotifyCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkNotifyCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent as a source of layout params only; the addView below attaches
    // the root, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.item_work_notify_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkNotifyCommentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The recycler is checked before the comment text, which decides which ID the exception
      // reports when both are absent.
      id = R.id.rcv_image_comment;
      SlienceRecyclerView rcvImageComment = (SlienceRecyclerView) rootView.findViewById(id);
      if (rcvImageComment == null) {
        break missingId;
      }

      id = R.id.rtv_comment;
      RoundTextView rtvComment = (RoundTextView) rootView.findViewById(id);
      if (rtvComment == null) {
        break missingId;
      }

      // The root is cast to LinearLayout without a check, so a different root type throws
      // ClassCastException instead of the missing-view error.
      return new ItemWorkNotifyCommentBinding((LinearLayout) rootView, rcvImageComment, rtvComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
