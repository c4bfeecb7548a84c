/*
 * Gives typed access to the views of the full-screen function layout, which is inflated straight
 * into a parent the caller supplies rather than under a root of its own. inflate adds the layout's
 * views to that parent and passes the same parent to bind. bind searches it for fourteen required
 * IDs in a fixed order and stores each match in a public final field. The parent becomes the
 * binding root, so getRoot returns the container the caller passed in. If any ID is absent, no
 * binding is built and a NullPointerException names the first missing resource.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;
import com.lanrolor.holosens.op.player.widget.timeline.TimeScaleView;

import java.util.Objects;

/**
 * A view binding class for the view 'widget_full_screen_function_view.xml'.
 */
public final class WidgetFullScreenFunctionViewBinding implements ViewBinding {
  /**
   * Holds the view given to bind; when the binding comes from inflate, this is the caller's
   * parent, not a view created by the layout.
   */
  private final View rootView;

  public final ImageButton btnAudio;

  public final AppCompatImageView btnBackPress;

  public final ImageView btnCapture;

  public final ImageView btnFast;

  public final ImageView btnLocalRecord;

  public final ImageView btnRecord;

  public final ImageView btnRemoteRecord;

  public final ImageView btnSlow;

  public final ImageButton btnStream;

  public final LinearLayoutCompat layoutPlayLeft;

  public final LinearLayoutCompat layoutPlayRight;

  public final ImageView playPauseImg;

  public final TextView selectTime;

  public final TimeScaleView timeScaleView;

  /**
   * Only bind calls this private constructor, and only after every lookup returned a view, so each
   * field is non-null for the binding's whole life.
   */
  private WidgetFullScreenFunctionViewBinding(final View rootView, final ImageButton btnAudio,
      final AppCompatImageView btnBackPress, final ImageView btnCapture, final ImageView btnFast,
      final ImageView btnLocalRecord, final ImageView btnRecord, final ImageView btnRemoteRecord,
      final ImageView btnSlow, final ImageButton btnStream,
      final LinearLayoutCompat layoutPlayLeft, final LinearLayoutCompat layoutPlayRight,
      final ImageView playPauseImg, final TextView selectTime, final TimeScaleView timeScaleView) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.btnBackPress = btnBackPress;
    this.btnCapture = btnCapture;
    this.btnFast = btnFast;
    this.btnLocalRecord = btnLocalRecord;
    this.btnRecord = btnRecord;
    this.btnRemoteRecord = btnRemoteRecord;
    this.btnSlow = btnSlow;
    this.btnStream = btnStream;
    this.layoutPlayLeft = layoutPlayLeft;
    this.layoutPlayRight = layoutPlayRight;
    this.playPauseImg = playPauseImg;
    this.selectTime = selectTime;
    this.timeScaleView = timeScaleView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code WidgetFullScreenFunctionViewBinding} into the given parent.
   *
   * @param inflater The layout inflater.
   * @param root The parent view.
   * @return The {@code WidgetFullScreenFunctionViewBinding}.
   */
  @NonNull
  public static WidgetFullScreenFunctionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root) {
    // A null parent is rejected here with a NullPointerException whose message is "parent",
    // because the layout's views can only be found again through the parent they were added to.
    Objects.requireNonNull(root, "parent");
    // With a non-null parent, the two-argument inflate adds the inflated views to it, so the
    // return value is not needed and the next step searches root itself.
    inflater.inflate(R.layout.widget_full_screen_function_view, root);
    return bind(root);
  }

  /**
   * Binds {@code WidgetFullScreenFunctionViewBinding}.
   *
   * @param rootView The root view.
   * @return The {@code WidgetFullScreenFunctionViewBinding}.
   */
  @NonNull
  public static WidgetFullScreenFunctionViewBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss: if btnRecord and btnStream were
      // both absent, the error would name only btnRecord. findViewById searches all of rootView's
      // descendants, so a view with the same ID elsewhere under that parent can be matched
      // instead.
      id = R.id.btnAudio;
      ImageButton btnAudio = rootView.findViewById(id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btnBackPress;
      AppCompatImageView btnBackPress = rootView.findViewById(id);
      if (btnBackPress == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      ImageView btnCapture = rootView.findViewById(id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_fast;
      ImageView btnFast = rootView.findViewById(id);
      if (btnFast == null) {
        break missingId;
      }

      id = R.id.btnLocalRecord;
      ImageView btnLocalRecord = rootView.findViewById(id);
      if (btnLocalRecord == null) {
        break missingId;
      }

      id = R.id.btnRecord;
      ImageView btnRecord = rootView.findViewById(id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btnRemoteRecord;
      ImageView btnRemoteRecord = rootView.findViewById(id);
      if (btnRemoteRecord == null) {
        break missingId;
      }

      id = R.id.btn_slow;
      ImageView btnSlow = rootView.findViewById(id);
      if (btnSlow == null) {
        break missingId;
      }

      id = R.id.btnStream;
      ImageButton btnStream = rootView.findViewById(id);
      if (btnStream == null) {
        break missingId;
      }

      id = R.id.layout_play_left;
      LinearLayoutCompat layoutPlayLeft = rootView.findViewById(id);
      if (layoutPlayLeft == null) {
        break missingId;
      }

      id = R.id.layout_play_right;
      LinearLayoutCompat layoutPlayRight = rootView.findViewById(id);
      if (layoutPlayRight == null) {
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

      id = R.id.timeScaleView;
      // The assignment casts the found view, so a view of another class with this ID throws
      // ClassCastException instead of reaching the null check.
      TimeScaleView timeScaleView = rootView.findViewById(id);
      if (timeScaleView == null) {
        break missingId;
      }

      return new WidgetFullScreenFunctionViewBinding(rootView, btnAudio, btnBackPress, btnCapture,
          btnFast, btnLocalRecord, btnRecord, btnRemoteRecord, btnSlow, btnStream, layoutPlayLeft,
          layoutPlayRight, playPauseImg, selectTime, timeScaleView);
    }
    // Reached only through a break; getResourceName turns the stored integer ID into its resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a missing fast button gives "Missing required view with ID:
    // com.lanrolor.holosens.op:id/btn_fast".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
