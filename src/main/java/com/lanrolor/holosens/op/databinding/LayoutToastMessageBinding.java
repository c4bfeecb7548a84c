package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

import java.util.Objects;

/**
 * A view binding class for the view 'layout_toast_message.xml'.
 */
public final class LayoutToastMessageBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView tvMessage;

  /**
   * Both fields refer to the same TextView, because the layout's root is the message view.
   */
  private LayoutToastMessageBinding(final TextView rootView, final TextView tvMessage) {
    this.rootView = rootView;
    this.tvMessage = tvMessage;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code LayoutToastMessageBinding}.
   *
   * @param inflater The layout inflater.
   * @return The {@code LayoutToastMessageBinding}.
   */
  @NonNull
  public static LayoutToastMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@code LayoutToastMessageBinding}.
   *
   * @param inflater The layout inflater.
   * @param view The parent view.
   * @param attachToParent {@code true} to attach the inflated layout to the parent view.
   * @return The {@code LayoutToastMessageBinding}.
   */
  @NonNull
  public static LayoutToastMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup view, boolean attachToParent) {
    // Inflating without attaching lets the root take layout params from the parent. Passing true
    // for attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_toast_message, view, false);
    if (attachToParent) {
      view.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds {@code LayoutToastMessageBinding}.
   *
   * @param rootView The root view.
   * @return The {@code LayoutToastMessageBinding}.
   */
  @NonNull
  public static LayoutToastMessageBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView" rather than at the cast below.
    Objects.requireNonNull(rootView, "rootView");
    // The root view itself is the message view.
    TextView tvMessage = (TextView) rootView;
    // Throws ClassCastException if the root is not a TextView. There is no child lookup, so this
    // binding never reports a missing ID.
    return new LayoutToastMessageBinding((TextView) rootView, tvMessage);
  }
}
