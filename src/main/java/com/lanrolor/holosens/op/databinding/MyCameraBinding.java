package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;
import com.uuzuche.lib_zxing.view.ViewfinderView;

/**
 * A view binding class for the view 'my_camera.xml'.
 */
public final class MyCameraBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final SurfaceView previewView;

  public final ViewfinderView viewfinderView;

  /**
   * Only bind calls this, after both views were found, so neither public field is null.
   */
  private MyCameraBinding(final FrameLayout rootView, final SurfaceView previewView,
      final ViewfinderView viewfinderView) {
    this.rootView = rootView;
    this.previewView = previewView;
    this.viewfinderView = viewfinderView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code MyCameraBinding}.
   *
   * @param inflater The layout inflater.
   * @return The {@code MyCameraBinding}.
   */
  @NonNull
  public static MyCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@code MyCameraBinding}.
   *
   * @param inflater The layout inflater.
   * @param view The parent view.
   * @param attachToParent {@code true} to attach the inflated layout to the parent view.
   * @return The {@code MyCameraBinding}.
   */
  @NonNull
  public static MyCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup view,
      boolean attachToParent) {
    // The parent is used only for layout params unless attachToParent is true, and then it must
    // not be null.
    View root = inflater.inflate(R.layout.my_camera, view, false);
    if (attachToParent) {
      view.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds {@code MyCameraBinding}.
   *
   * @param rootView The root view.
   * @return The {@code MyCameraBinding}.
   */
  @NonNull
  public static MyCameraBinding bind(@NonNull View rootView) {
    int id;
    // Views are looked up in this order. The first one absent is the one named in the exception,
    // and the lookups after it do not run.
    missingId: {
      id = R.id.preview_view;
      SurfaceView previewView = rootView.findViewById(id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.viewfinder_view;
      ViewfinderView viewfinderView = rootView.findViewById(id);
      if (viewfinderView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new MyCameraBinding((FrameLayout) rootView, previewView, viewfinderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a missing preview view gives "Missing required view with ID:
    // com.lanrolor.holosens.op:id/preview_view".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
