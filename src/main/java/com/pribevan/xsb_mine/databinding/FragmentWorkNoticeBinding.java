/*
 * Gives typed access to the fragment_work_notice layout, a ConstraintLayout root holding one
 * RecyclerView. inflate builds the view tree, and bind checks that the recycler exists before
 * wrapping it, throwing with the resource name when it does not.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pribevan.xsb_mine.R;

public final class FragmentWorkNoticeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView messageRecycler;

  private FragmentWorkNoticeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView messageRecycler) {
    this.rootView = rootView;
    this.messageRecycler = messageRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it separately, and only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_work_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkNoticeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_recycler;
      RecyclerView messageRecycler = (RecyclerView) rootView.findViewById(id);
      if (messageRecycler == null) {
        break missingId;
      }

      // Casts the root without a check, so bind only accepts a view whose root is a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentWorkNoticeBinding((ConstraintLayout) rootView, messageRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
