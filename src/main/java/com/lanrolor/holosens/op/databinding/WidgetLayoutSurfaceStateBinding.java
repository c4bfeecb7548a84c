/*
 * Binds the surface state layout, whose views are added into a parent the caller supplies rather
 * than under a root of their own. inflate attaches the layout's views to that parent and calls
 * bind on it. bind looks up ten required IDs in a fixed order, among them a ScaleSurfaceView and a
 * FullScreenFunctionView, and stores each in a public final field. The parent serves as the
 * binding root. A missing ID ends the search and throws a NullPointerException that names it.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;
import com.lanrolor.holosens.op.player.widget.FullScreenFunctionView;
import com.lanrolor.holosens.op.widget.ScaleSurfaceView;

import java.util.Objects;

/**
 * A view binding class for the view 'widget_layout_surface_state.xml'.
 */
public final class WidgetLayoutSurfaceStateBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, which for inflate is the caller's parent.
   */
  private final View rootView;

  /**
   * backgroundView, pointRecord and recordForeground are typed as plain View, so any view class
   * with those IDs is accepted.
   */
  public final View backgroundView;

  public final ImageButton btnReplay;

  public final FullScreenFunctionView fullScreenView;

  public final TextView message;

  public final TextView msgRecord;

  public final View pointRecord;

  public final ProgressBar progressBar;

  public final View recordForeground;

  public final LinearLayout replayLayout;

  public final ScaleSurfaceView surfaceView;

  /**
   * Created only by bind after all ten lookups succeed, so every field is non-null.
   */
  private WidgetLayoutSurfaceStateBinding(final View rootView, final View backgroundView,
      final ImageButton btnReplay, final FullScreenFunctionView fullScreenView,
      final TextView message, final TextView msgRecord, final View pointRecord,
      final ProgressBar progressBar, final View recordForeground,
      final LinearLayout replayLayout, final ScaleSurfaceView surfaceView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.btnReplay = btnReplay;
    this.fullScreenView = fullScreenView;
    this.message = message;
    this.msgRecord = msgRecord;
    this.pointRecord = pointRecord;
    this.progressBar = progressBar;
    this.recordForeground = recordForeground;
    this.replayLayout = replayLayout;
    this.surfaceView = surfaceView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code WidgetLayoutSurfaceStateBinding} into the given parent.
   *
   * @param inflater The layout inflater.
   * @param root The parent view.
   * @return The {@code WidgetLayoutSurfaceStateBinding}.
   */
  @NonNull
  public static WidgetLayoutSurfaceStateBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root) {
    // Rejects a null parent with the message "parent" before inflating anything.
    Objects.requireNonNull(root, "parent");
    // With a non-null parent, the two-argument inflate attaches the views, so they are found below
    // by searching root.
    inflater.inflate(R.layout.widget_layout_surface_state, root);
    return bind(root);
  }

  /**
   * Binds {@code WidgetLayoutSurfaceStateBinding}.
   *
   * @param rootView The root view.
   * @return The {@code WidgetLayoutSurfaceStateBinding}.
   */
  @NonNull
  public static WidgetLayoutSurfaceStateBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break, it is the ID that was not found.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss: with message and surfaceView both
      // absent, the error names message. Since findViewById searches every descendant of rootView,
      // a view sharing one of these IDs elsewhere under the parent can be picked up.
      id = R.id.backgroundView;
      View backgroundView = rootView.findViewById(id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.btnReplay;
      ImageButton btnReplay = rootView.findViewById(id);
      if (btnReplay == null) {
        break missingId;
      }

      // Assigning the match to FullScreenFunctionView casts it, so a view of another class with
      // this ID throws ClassCastException instead of reaching the null check.
      id = R.id.fullScreenView;
      FullScreenFunctionView fullScreenView = rootView.findViewById(id);
      if (fullScreenView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.msgRecord;
      TextView msgRecord = rootView.findViewById(id);
      if (msgRecord == null) {
        break missingId;
      }

      id = R.id.pointRecord;
      View pointRecord = rootView.findViewById(id);
      if (pointRecord == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recordForeground;
      View recordForeground = rootView.findViewById(id);
      if (recordForeground == null) {
        break missingId;
      }

      id = R.id.replayLayout;
      LinearLayout replayLayout = rootView.findViewById(id);
      if (replayLayout == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      ScaleSurfaceView surfaceView = rootView.findViewById(id);
      if (surfaceView == null) {
        break missingId;
      }

      return new WidgetLayoutSurfaceStateBinding(rootView, backgroundView, btnReplay,
          fullScreenView, message, msgRecord, pointRecord, progressBar, recordForeground,
          replayLayout, surfaceView);
    }
    // Reached only after a break from the labeled block, never after a successful return.
    String missingId = rootView.getResources().getResourceName(id);
    // For example: "Missing required view with ID: com.lanrolor.holosens.op:id/surfaceView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
