/*
 * Binds a layout made of one WebView, which serves as both the root and the container field. bind
 * only checks the root for null and casts it, with no id lookups.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

public final class ItemWebViewBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView container;

  private ItemWebViewBinding(@NonNull WebView rootView, @NonNull WebView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWebViewBinding bind(@NonNull View rootView) {
    // The explicit check stands in for lookups, since a null root would otherwise pass the casts
    // and yield a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must itself be a WebView, and any other view type throws ClassCastException.
    WebView container = (WebView) rootView;

    return new ItemWebViewBinding((WebView) rootView, container);
  }
}
