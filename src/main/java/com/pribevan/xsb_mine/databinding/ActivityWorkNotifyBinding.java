/*
 * Gives typed access to the views of the activity_work_notify layout, a LinearLayout holding a
 * fragment container and a TitleView. Both inflate overloads create the layout and pass it to
 * bind. bind looks up each required child by ID and either builds the binding or throws naming the
 * first missing ID.
 */
package com.pribevan.xsb_mine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pribevan.mvp.widget.TitleView;
import com.pribevan.xsb_mine.R;

public final class ActivityWorkNotifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TitleView xsbViewTitle;

  private ActivityWorkNotifyBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull TitleView xsbViewTitle) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.xsbViewTitle = xsbViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params, then adds the
    // root itself when asked; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_work_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkNotifyBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block to a single error path, and id still
    // holds the ID being looked up, so the message names the missing view.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.xsb_view_title;
      TitleView xsbViewTitle = (TitleView) rootView.findViewById(id);
      if (xsbViewTitle == null) {
        break missingId;
      }

      return new ActivityWorkNotifyBinding((LinearLayout) rootView, fragmentContainer,
          xsbViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
