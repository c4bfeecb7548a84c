/*
 * View binding for activity_index. inflate builds the layout, and bind looks up each required
 * child by id, returning a binding only when all three are found. Callers pass getRoot to
 * setContentView and use the public fields for the views.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

/**
 * Holds the views of the activity_index layout: btnSetting, container (the stub of the WebView)
 * and welcome. Every field is non-null once bind returns.
 */
public final class ActivityIndexBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View btnSetting;

  @NonNull
  public final ViewStub container;

  @NonNull
  public final View welcome;

  private ActivityIndexBinding(@NonNull ConstraintLayout rootView, @NonNull View btnSetting,
      @NonNull ViewStub container, @NonNull View welcome) {
    this.rootView = rootView;
    this.btnSetting = btnSetting;
    this.container = container;
    this.welcome = welcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToParent false, and the view is added by hand, so a
    // true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the missing view's
    // id. The code after the block turns that id into the exception message.
    missingId: {
      id = R.id.btnSetting;
      View btnSetting = rootView.findViewById(id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.container;
      ViewStub container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.welcome;
      View welcome = rootView.findViewById(id);
      if (welcome == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityIndexBinding((ConstraintLayout) rootView, btnSetting, container, welcome);
    }
    // getResourceName gives the id's full resource name, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
