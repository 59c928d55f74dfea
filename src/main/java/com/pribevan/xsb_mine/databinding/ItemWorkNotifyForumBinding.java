/*
 * Gives typed access to one item_work_notify_forum row: a LinearLayout holding two ImageViews, a
 * FrameLayout and a RoundTextView. inflate creates the row, and bind resolves the four children by
 * ID in a fixed order, returning the binding only when all are present. The first lookup that
 * returns null decides the ID named in the exception.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_mine.R;

public final class ItemWorkNotifyForumBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivComment;

  @NonNull
  public final ImageView ivPlayer;

  @NonNull
  public final FrameLayout picForum;

  @NonNull
  public final RoundTextView rtvForumContent;

  private ItemWorkNotifyForumBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivComment,
      @NonNull ImageView ivPlayer, @NonNull FrameLayout picForum,
      @NonNull RoundTextView rtvForumContent) {
    this.rootView = rootView;
    this.ivComment = ivComment;
    this.ivPlayer = ivPlayer;
    this.picForum = picForum;
    this.rtvForumContent = rtvForumContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkNotifyForumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkNotifyForumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added to it below, and only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_work_notify_forum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkNotifyForumBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_comment;
      ImageView ivComment = (ImageView) rootView.findViewById(id);
      if (ivComment == null) {
        break missingId;
      }

      id = R.id.ivPlayer;
      ImageView ivPlayer = (ImageView) rootView.findViewById(id);
      if (ivPlayer == null) {
        break missingId;
      }

      id = R.id.pic_forum;
      // Cast to FrameLayout, so the pic_forum view must be that type or a subclass, or the cast
      // throws ClassCastException.
      FrameLayout picForum = (FrameLayout) rootView.findViewById(id);
      if (picForum == null) {
        break missingId;
      }

      id = R.id.rtv_forum_content;
      RoundTextView rtvForumContent = (RoundTextView) rootView.findViewById(id);
      if (rtvForumContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ItemWorkNotifyForumBinding((LinearLayout) rootView, ivComment, ivPlayer, picForum,
          rtvForumContent);
    }
    // id still holds the ID whose lookup failed; getResourceName turns it into a package:id/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
