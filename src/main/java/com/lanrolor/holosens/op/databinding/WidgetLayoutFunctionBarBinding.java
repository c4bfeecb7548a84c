/*
 * Binds the function bar layout, whose views are inflated directly into a parent the caller
 * supplies. inflate attaches the views to that parent and passes the same parent to bind. bind
 * looks up nine required IDs in order: five image buttons, and four plain views whose IDs pair
 * with the capture, fullscreen, record and stream buttons. It returns them as public final fields
 * with the parent as root, or throws a NullPointerException naming the first ID it did not find.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

import java.util.Objects;

/**
 * A view binding class for the view 'widget_layout_function_bar.xml'.
 */
public final class WidgetLayoutFunctionBarBinding implements ViewBinding {
  private final View rootView;

  public final ImageButton btnAudio;

  public final ImageButton btnCapture;

  /**
   * Typed as a plain View, so the lookup accepts any view class with this ID; the other Line
   * fields below work the same way.
   */
  public final View btnCaptureLine;

  public final ImageButton btnFullscreen;

  public final View btnFullscreenLine;

  public final ImageButton btnRecord;

  public final View btnRecordLine;

  public final ImageButton btnStream;

  public final View btnStreamLine;

  /**
   * Private and called only from bind once all nine lookups succeed, so no field is ever null.
   */
  private WidgetLayoutFunctionBarBinding(final View rootView, final ImageButton btnAudio,
      final ImageButton btnCapture, final View btnCaptureLine, final ImageButton btnFullscreen,
      final View btnFullscreenLine, final ImageButton btnRecord, final View btnRecordLine,
      final ImageButton btnStream, final View btnStreamLine) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.btnCapture = btnCapture;
    this.btnCaptureLine = btnCaptureLine;
    this.btnFullscreen = btnFullscreen;
    this.btnFullscreenLine = btnFullscreenLine;
    this.btnRecord = btnRecord;
    this.btnRecordLine = btnRecordLine;
    this.btnStream = btnStream;
    this.btnStreamLine = btnStreamLine;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code WidgetLayoutFunctionBarBinding} into the given parent.
   *
   * @param inflater The layout inflater.
   * @param root The parent view.
   * @return The {@code WidgetLayoutFunctionBarBinding}.
   */
  @NonNull
  public static WidgetLayoutFunctionBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root) {
    // Throws a NullPointerException with the message "parent" before inflating, since the views
    // are found only through the parent they are attached to.
    Objects.requireNonNull(root, "parent");
    inflater.inflate(R.layout.widget_layout_function_bar, root);
    // The parent, not a separate layout root, is bound and later returned by getRoot.
    return bind(root);
  }

  /**
   * Binds {@code WidgetLayoutFunctionBarBinding}.
   *
   * @param rootView The root view.
   * @return The {@code WidgetLayoutFunctionBarBinding}.
   */
  @NonNull
  public static WidgetLayoutFunctionBarBinding bind(@NonNull View rootView) {
    // After a break, id still holds the ID whose lookup returned null, and the exception reports
    // that ID.
    int id;
    missingId: {
      // Checks stop at the first missing view in this order: with btnCapture and btnStream both
      // absent, only btnCapture is reported. Each typed assignment casts the found view, so an
      // ImageButton ID that belongs to a view of another class raises ClassCastException.
      id = R.id.btnAudio;
      ImageButton btnAudio = rootView.findViewById(id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      ImageButton btnCapture = rootView.findViewById(id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btnCaptureLine;
      View btnCaptureLine = rootView.findViewById(id);
      if (btnCaptureLine == null) {
        break missingId;
      }

      id = R.id.btnFullscreen;
      ImageButton btnFullscreen = rootView.findViewById(id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btnFullscreenLine;
      View btnFullscreenLine = rootView.findViewById(id);
      if (btnFullscreenLine == null) {
        break missingId;
      }

      id = R.id.btnRecord;
      ImageButton btnRecord = rootView.findViewById(id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btnRecordLine;
      View btnRecordLine = rootView.findViewById(id);
      if (btnRecordLine == null) {
        break missingId;
      }

      id = R.id.btnStream;
      ImageButton btnStream = rootView.findViewById(id);
      if (btnStream == null) {
        break missingId;
      }

      id = R.id.btnStreamLine;
      View btnStreamLine = rootView.findViewById(id);
      if (btnStreamLine == null) {
        break missingId;
      }

      return new WidgetLayoutFunctionBarBinding(rootView, btnAudio, btnCapture, btnCaptureLine,
          btnFullscreen, btnFullscreenLine, btnRecord, btnRecordLine, btnStream, btnStreamLine);
    }
    // Converts the integer ID to its resource name so the message shows a readable ID.
    String missingId = rootView.getResources().getResourceName(id);
    // For example: "Missing required view with ID: com.lanrolor.holosens.op:id/btnCaptureLine".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
