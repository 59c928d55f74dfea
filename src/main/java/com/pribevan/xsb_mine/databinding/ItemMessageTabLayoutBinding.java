/*
 * Gives typed access to one item_message_tab_layout tab: a ConstraintLayout root with an unread
 * dot, an UnreadMessageCountView and a RoundTextView label. Unlike the other children, tvTab is
 * not looked up by ID but is the root itself, so tvTab and getRoot return the same object. bind
 * resolves the other three children by ID in order and throws for the first one that is absent.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_mine.R;
import com.pribevan.xsb_mine.widget.UnreadMessageCountView;

public final class ItemMessageTabLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout tvTab;

  @NonNull
  public final View unreadDot;

  @NonNull
  public final UnreadMessageCountView unreadText;

  @NonNull
  public final RoundTextView xsbViewViewPagerTabLayoutTabText;

  private ItemMessageTabLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout tvTab, @NonNull View unreadDot,
      @NonNull UnreadMessageCountView unreadText,
      @NonNull RoundTextView xsbViewViewPagerTabLayoutTabText) {
    this.rootView = rootView;
    this.tvTab = tvTab;
    this.unreadDot = unreadDot;
    this.unreadText = unreadText;
    this.xsbViewViewPagerTabLayoutTabText = xsbViewViewPagerTabLayoutTabText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies layout params; with attachToParent true the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_message_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageTabLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root layout itself is the tab container
      ConstraintLayout tvTab = (ConstraintLayout) rootView;

      id = R.id.unread_dot;
      View unreadDot = rootView.findViewById(id);
      if (unreadDot == null) {
        break missingId;
      }

      id = R.id.unread_text;
      UnreadMessageCountView unreadText = (UnreadMessageCountView) rootView.findViewById(id);
      if (unreadText == null) {
        break missingId;
      }

      // Checked last, so when several children are missing the message names unread_dot or
      // unread_text first.
      id = R.id.xsb_view_ViewPagerTabLayout_tab_text;
      RoundTextView xsbViewViewPagerTabLayoutTabText = (RoundTextView) rootView.findViewById(id);
      if (xsbViewViewPagerTabLayoutTabText == null) {
        break missingId;
      }

      return new ItemMessageTabLayoutBinding((ConstraintLayout) rootView, tvTab, unreadDot,
          unreadText, xsbViewViewPagerTabLayoutTabText);
    }
    // id holds the ID of the lookup that failed, and getResourceName converts it to a readable
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
