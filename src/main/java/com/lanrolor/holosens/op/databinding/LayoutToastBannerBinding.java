package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

/**
 * A view binding class for the view 'layout_toast_banner.xml'.
 */
public final class LayoutToastBannerBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final View bg;

  public final AppCompatImageView icon;

  public final TextView txtContent;

  public final TextView txtTitle;

  /**
   * Only bind calls this, after every lookup succeeded, so none of the public fields is ever null.
   */
  private LayoutToastBannerBinding(final ConstraintLayout rootView, final View bg,
      final AppCompatImageView icon, final TextView txtContent, final TextView txtTitle) {
    this.rootView = rootView;
    this.bg = bg;
    this.icon = icon;
    this.txtContent = txtContent;
    this.txtTitle = txtTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates {@code LayoutToastBannerBinding}.
   *
   * @param inflater The layout inflater.
   * @return The {@code LayoutToastBannerBinding}.
   */
  @NonNull
  public static LayoutToastBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates {@code LayoutToastBannerBinding}.
   *
   * @param inflater The layout inflater.
   * @param view The parent view.
   * @param attachToParent {@code true} to attach the inflated layout to the parent view.
   * @return The {@code LayoutToastBannerBinding}.
   */
  @NonNull
  public static LayoutToastBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup view, boolean attachToParent) {
    // Passing the parent without attaching gives the root layout params from that parent. Passing
    // true for attachToParent needs a non-null parent, since the root is then added to it.
    View root = inflater.inflate(R.layout.layout_toast_banner, view, false);
    if (attachToParent) {
      view.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds {@code LayoutToastBannerBinding}.
   *
   * @param rootView The root view.
   * @return The {@code LayoutToastBannerBinding}.
   */
  @NonNull
  public static LayoutToastBannerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID looked up last. When a view is missing, the break leaves id naming
    // that view, and the exception below reports it. Later views are not looked up.
    missingId: {
      id = R.id.bg;
      View bg = rootView.findViewById(id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.txtContent;
      TextView txtContent = rootView.findViewById(id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new LayoutToastBannerBinding((ConstraintLayout) rootView, bg, icon, txtContent,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives "package:type/entry", for example "Missing required view with ID:
    // com.lanrolor.holosens.op:id/bg".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
