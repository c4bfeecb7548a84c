/*
 * Holds typed references to the views of the activity_play layout, so callers do not repeat id
 * lookups. An instance comes either from inflate, which inflates the layout and then calls bind,
 * or from bind on a view tree the caller already inflated. bind looks up each required view in a
 * fixed order and either builds the holder or throws on the first id it cannot find. The container
 * field and the root are the same object, because the root is cast rather than searched for by id.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;
import com.lanrolor.holosens.op.player.widget.SurfaceStateView;

/**
 * Every public field is final and set once in the private constructor, so a binding keeps pointing
 * at the same views; a new view tree needs a new binding.
 */
public final class ActivityPlayBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, and the same instance as container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnHdSd;

  @NonNull
  public final AppCompatImageButton btnHdSdFull;

  @NonNull
  public final AppCompatImageButton btnScreen;

  @NonNull
  public final AppCompatImageButton btnSound;

  @NonNull
  public final AppCompatImageButton btnSoundFull;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Group groupFunction;

  @NonNull
  public final Group groupFunctionFull;

  @NonNull
  public final SurfaceStateView surfaceViewLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final WebView webViewContainer;

  /**
   * Private so that instances come only from bind, which has already checked every view for null
   * before calling here.
   */
  private ActivityPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnHdSd, @NonNull AppCompatImageButton btnHdSdFull,
      @NonNull AppCompatImageButton btnScreen, @NonNull AppCompatImageButton btnSound,
      @NonNull AppCompatImageButton btnSoundFull, @NonNull ConstraintLayout container,
      @NonNull Group groupFunction, @NonNull Group groupFunctionFull,
      @NonNull SurfaceStateView surfaceViewLayout, @NonNull Toolbar toolBar,
      @NonNull WebView webViewContainer) {
    this.rootView = rootView;
    this.btnHdSd = btnHdSd;
    this.btnHdSdFull = btnHdSdFull;
    this.btnScreen = btnScreen;
    this.btnSound = btnSound;
    this.btnSoundFull = btnSoundFull;
    this.container = container;
    this.groupFunction = groupFunction;
    this.groupFunctionFull = groupFunctionFull;
    this.surfaceViewLayout = surfaceViewLayout;
    this.toolBar = toolBar;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params that suit the
    // parent's type, while attaching is left to the next step. If attachToParent is true, parent
    // must not be null, or the addView call fails.
    View root = inflater.inflate(R.layout.activity_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after any break, it still holds the id of the
    // lookup that failed.
    int id;
    // Any failed lookup breaks out of this block straight to the error path after it, so the
    // return inside runs only when every lookup succeeded.
    missingId: {
      id = R.id.btnHdSd;
      // findViewById returns a plain View, so this cast throws ClassCastException if the id exists
      // on a view of another type.
      AppCompatImageButton btnHdSd = (AppCompatImageButton) rootView.findViewById(id);
      if (btnHdSd == null) {
        break missingId;
      }

      id = R.id.btnHdSdFull;
      AppCompatImageButton btnHdSdFull = (AppCompatImageButton) rootView.findViewById(id);
      if (btnHdSdFull == null) {
        break missingId;
      }

      id = R.id.btnScreen;
      AppCompatImageButton btnScreen = (AppCompatImageButton) rootView.findViewById(id);
      if (btnScreen == null) {
        break missingId;
      }

      id = R.id.btnSound;
      AppCompatImageButton btnSound = (AppCompatImageButton) rootView.findViewById(id);
      if (btnSound == null) {
        break missingId;
      }

      id = R.id.btnSoundFull;
      AppCompatImageButton btnSoundFull = (AppCompatImageButton) rootView.findViewById(id);
      if (btnSoundFull == null) {
        break missingId;
      }

      // The root itself serves as container and is not searched for, so the layout's root must be
      // a ConstraintLayout or this cast throws.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.groupFunction;
      Group groupFunction = (Group) rootView.findViewById(id);
      if (groupFunction == null) {
        break missingId;
      }

      id = R.id.groupFunctionFull;
      Group groupFunctionFull = (Group) rootView.findViewById(id);
      if (groupFunctionFull == null) {
        break missingId;
      }

      id = R.id.surfaceViewLayout;
      SurfaceStateView surfaceViewLayout = (SurfaceStateView) rootView.findViewById(id);
      if (surfaceViewLayout == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = (Toolbar) rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      WebView webViewContainer = (WebView) rootView.findViewById(id);
      if (webViewContainer == null) {
        break missingId;
      }

      return new ActivityPlayBinding((ConstraintLayout) rootView, btnHdSd, btnHdSdFull, btnScreen,
          btnSound, btnSoundFull, container, groupFunction, groupFunctionFull, surfaceViewLayout,
          toolBar, webViewContainer);
    }
    // Turns the numeric id into its package:type/entry name for the message. For example, if the
    // first three buttons are found but btnSound is not, id still equals R.id.btnSound and the
    // message ends in id/btnSound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
