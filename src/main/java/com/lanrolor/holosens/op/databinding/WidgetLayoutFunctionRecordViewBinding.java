/*
 * Binds a layout of two image buttons, two linear containers, a play and pause image, a text view
 * and a TimeScaleView, inflated straight into a parent the caller provides. inflate adds the views
 * to that parent. bind then finds seven required IDs under the parent in a fixed order and keeps
 * them as public final fields, with the parent as root. A missing ID stops the lookup and throws a
 * NullPointerException naming that ID.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;
import com.lanrolor.holosens.op.player.widget.timeline.TimeScaleView;

import java.util.Objects;

/**
 * A view binding class for the view 'widget_layout_function_record_view.xml'.
 */
public final class WidgetLayoutFunctionRecordViewBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; through inflate, this is the caller's parent.
   */
  private final View rootView;

  public final ImageView btnFast;

  public final ImageView btnSlow;

  public final LinearLayoutCompat layoutPlaybackSpeed;

  public final LinearLayoutCompat linearlayoutTime;

  public final ImageView playPauseImg;

  public final TextView selectTime;

  public final TimeScaleView timeScaleView;

  /**
   * Only bind reaches this private constructor, after every lookup has succeeded, so all seven
   * fields are non-null.
   */
  private WidgetLayoutFunctionRecordViewBinding(final View rootView, final ImageView btnFast,
      final ImageView btnSlow, final LinearLayoutCompat layoutPlaybackSpeed,
      final LinearLayoutCompat linearlayoutTime, final ImageView playPauseImg,
      final TextView selectTime, final TimeScaleView timeScaleView) {
    this.rootView = rootView;
    this.btnFast = btnFast;
    this.btnSlow = btnSlow;
    this.layoutPlaybackSpeed = layoutPlaybackSpeed;
    this.linearlayoutTime = linearlayoutTime;
    this.playPauseImg = playPauseImg;
    this.selectTime = selectTime;
    this.timeScaleView = timeScaleView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code WidgetLayoutFunctionRecordViewBinding} into the given parent.
   *
   * @param inflater The layout inflater.
   * @param root The parent view.
   * @return The {@code WidgetLayoutFunctionRecordViewBinding}.
   */
  @NonNull
  public static WidgetLayoutFunctionRecordViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root) {
    // A null parent fails here with the message "parent", before any inflation happens.
    Objects.requireNonNull(root, "parent");
    // With a non-null parent, the two-argument inflate attaches the views, so bind below can find
    // them by searching that parent.
    inflater.inflate(R.layout.widget_layout_function_record_view, root);
    return bind(root);
  }

  /**
   * Binds {@code WidgetLayoutFunctionRecordViewBinding}.
   *
   * @param rootView The root view.
   * @return The {@code WidgetLayoutFunctionRecordViewBinding}.
   */
  @NonNull
  public static WidgetLayoutFunctionRecordViewBinding bind(@NonNull View rootView) {
    // id tracks the current lookup so the code after the block knows which view was missing.
    int id;
    missingId: {
      // Lookups stop at the first null: if btn_slow and timeScaleView were both absent, only
      // btn_slow would be named. findViewById scans the whole subtree of rootView, so any other
      // view under the same parent with one of these IDs may be returned instead.
      id = R.id.btn_fast;
      ImageView btnFast = rootView.findViewById(id);
      if (btnFast == null) {
        break missingId;
      }

      id = R.id.btn_slow;
      ImageView btnSlow = rootView.findViewById(id);
      if (btnSlow == null) {
        break missingId;
      }

      id = R.id.layout_playback_speed;
      LinearLayoutCompat layoutPlaybackSpeed = rootView.findViewById(id);
      if (layoutPlaybackSpeed == null) {
        break missingId;
      }

      id = R.id.linearlayout_time;
      LinearLayoutCompat linearlayoutTime = rootView.findViewById(id);
      if (linearlayoutTime == null) {
        break missingId;
      }

      id = R.id.play_pause_img;
      ImageView playPauseImg = rootView.findViewById(id);
      if (playPauseImg == null) {
        break missingId;
      }

      id = R.id.select_time;
      TextView selectTime = rootView.findViewById(id);
      if (selectTime == null) {
        break missingId;
      }

      // The found view is cast to TimeScaleView on assignment, so a view of another class with
      // this ID throws ClassCastException.
      id = R.id.timeScaleView;
      TimeScaleView timeScaleView = rootView.findViewById(id);
      if (timeScaleView == null) {
        break missingId;
      }

      return new WidgetLayoutFunctionRecordViewBinding(rootView, btnFast, btnSlow,
          layoutPlaybackSpeed, linearlayoutTime, playPauseImg, selectTime, timeScaleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example: "Missing required view with ID: com.lanrolor.holosens.op:id/timeScaleView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
