/*
 * Gives typed access to one item_message_new row: a ConstraintLayout with a text view, an icon, a
 * red-point view and an UnreadMessageCountView. inflate builds the row and bind resolves the four
 * children by ID in order. bind returns a binding only when all four are found and otherwise
 * throws for the first ID that is missing.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.pribevan.view.RoundTextView;
import com.pribevan.xsb_mine.R;
import com.pribevan.xsb_mine.widget.UnreadMessageCountView;

public final class ItemMessageNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundTextView contentTv;

  @NonNull
  public final ImageView iconIv;

  @NonNull
  public final View redPoint;

  @NonNull
  public final UnreadMessageCountView unreadCountTv;

  private ItemMessageNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundTextView contentTv, @NonNull ImageView iconIv, @NonNull View redPoint,
      @NonNull UnreadMessageCountView unreadCountTv) {
    this.rootView = rootView;
    this.contentTv = contentTv;
    this.iconIv = iconIv;
    this.redPoint = redPoint;
    this.unreadCountTv = unreadCountTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params at this point; attaching happens through
    // addView and only on request.
    View root = inflater.inflate(R.layout.item_message_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageNewBinding bind(@NonNull View rootView) {
    int id;
    // All four lookups share one exit: a null result breaks out with id set to that view's ID,
    // which the error path turns into a resource name.
    missingId: {
      id = R.id.content_tv;
      RoundTextView contentTv = (RoundTextView) rootView.findViewById(id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.icon_iv;
      ImageView iconIv = (ImageView) rootView.findViewById(id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.red_point;
      // No cast here, so whatever view type carries red_point is accepted.
      View redPoint = rootView.findViewById(id);
      if (redPoint == null) {
        break missingId;
      }

      id = R.id.unread_count_tv;
      UnreadMessageCountView unreadCountTv = (UnreadMessageCountView) rootView.findViewById(id);
      if (unreadCountTv == null) {
        break missingId;
      }

      return new ItemMessageNewBinding((ConstraintLayout) rootView, contentTv, iconIv, redPoint,
          unreadCountTv);
    }
    // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
