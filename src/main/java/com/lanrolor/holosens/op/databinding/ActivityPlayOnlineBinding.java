/*
 * Binds the activity_play_online layout into one holder with typed, non-null fields for its
 * channel chooser, device name, function bar, function view, play state view and toolbar. inflate
 * creates the view tree and hands it to bind. bind, also callable on an existing tree, resolves
 * each id in a fixed order and stops at the first id that is absent, throwing an exception that
 * names it. The root doubles as the container field.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;
import com.lanrolor.holosens.op.player.widget.FunctionBar;
import com.lanrolor.holosens.op.player.widget.FunctionView;
import com.lanrolor.holosens.op.player.widget.SurfaceStateView;

/**
 * Fields are final and fixed at construction, so one binding belongs to exactly one inflated tree.
 */
public final class ActivityPlayOnlineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat chooseChannel;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final FunctionBar functionBar;

  @NonNull
  public final FunctionView functionContainer;

  @NonNull
  public final SurfaceStateView playStateView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Reached only from bind after all lookups succeeded, so the non-null annotations hold for every
   * argument.
   */
  private ActivityPlayOnlineBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat chooseChannel, @NonNull ConstraintLayout container,
      @NonNull TextView deviceName, @NonNull FunctionBar functionBar,
      @NonNull FunctionView functionContainer, @NonNull SurfaceStateView playStateView,
      @NonNull Toolbar toolBar, @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.chooseChannel = chooseChannel;
    this.container = container;
    this.deviceName = deviceName;
    this.functionBar = functionBar;
    this.functionContainer = functionContainer;
    this.playStateView = playStateView;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayOnlineBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params; the caller is expected to attach
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayOnlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching
    // happens below, and only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_play_online, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayOnlineBinding bind(@NonNull View rootView) {
    int id;
    // A break from any null check jumps past the return to the error path, with id left at the
    // view that was not found.
    missingId: {
      id = R.id.chooseChannel;
      LinearLayoutCompat chooseChannel = (LinearLayoutCompat) rootView.findViewById(id);
      if (chooseChannel == null) {
        break missingId;
      }

      // The root itself is taken as container and needs no null check; the cast requires the root
      // to be a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.deviceName;
      TextView deviceName = (TextView) rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.functionBar;
      FunctionBar functionBar = (FunctionBar) rootView.findViewById(id);
      if (functionBar == null) {
        break missingId;
      }

      id = R.id.functionContainer;
      FunctionView functionContainer = (FunctionView) rootView.findViewById(id);
      if (functionContainer == null) {
        break missingId;
      }

      id = R.id.playStateView;
      SurfaceStateView playStateView = (SurfaceStateView) rootView.findViewById(id);
      if (playStateView == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = (Toolbar) rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolBarTitle;
      TextView toolBarTitle = (TextView) rootView.findViewById(id);
      if (toolBarTitle == null) {
        break missingId;
      }

      return new ActivityPlayOnlineBinding((ConstraintLayout) rootView, chooseChannel, container,
          deviceName, functionBar, functionContainer, playStateView, toolBar, toolBarTitle);
    }
    // For example, if every lookup up to playStateView succeeds but toolBar is absent, id equals
    // R.id.toolBar and the message ends with id/toolBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
