/*
 * Gives typed access to item_work_common, a layout whose children are inflated straight into a
 * caller's ViewGroup. inflate attaches them and then binds against the parent itself, so the
 * parent becomes the binding's root. bind fails if the date, title or unread-dot view cannot be
 * found under the given view.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_mine.R;

public final class ItemWorkCommonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RoundTextView rtvDate;

  @NonNull
  public final RoundTextView rtvWorkTitle;

  @NonNull
  public final View unreadDot;

  private ItemWorkCommonBinding(@NonNull View rootView, @NonNull RoundTextView rtvDate,
      @NonNull RoundTextView rtvWorkTitle, @NonNull View unreadDot) {
    this.rootView = rootView;
    this.rtvDate = rtvDate;
    this.rtvWorkTitle = rtvWorkTitle;
    this.unreadDot = unreadDot;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  // The layout uses a <merge> root, so it is inflated straight into the parent
  @NonNull
  public static ItemWorkCommonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Guards callers that ignore the annotation, failing with the message parent before any
    // inflation takes place.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent; its return value is not needed because the
    // lookups run on parent.
    inflater.inflate(R.layout.item_work_common, parent);
    return bind(parent);
  }

  @NonNull
  public static ItemWorkCommonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rtv_date;
      RoundTextView rtvDate = (RoundTextView) rootView.findViewById(id);
      if (rtvDate == null) {
        break missingId;
      }

      id = R.id.rtv_work_title;
      RoundTextView rtvWorkTitle = (RoundTextView) rootView.findViewById(id);
      if (rtvWorkTitle == null) {
        break missingId;
      }

      id = R.id.unread_dot;
      View unreadDot = rootView.findViewById(id);
      if (unreadDot == null) {
        break missingId;
      }

      // rootView is whatever view was searched, which after inflate is the caller's parent rather
      // than a view created by this layout.
      return new ItemWorkCommonBinding(rootView, rtvDate, rtvWorkTitle, unreadDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
