/*
 * Binds a layout consisting of a single AppCompatImageButton, which is both the root and the image
 * field. bind takes the inflated or supplied root, rejects null, casts it and stores it twice. No
 * children are looked up by id.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

/**
 * 按键
 */
public final class LayoutItemFunctionBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageButton rootView;

  @NonNull
  public final AppCompatImageButton image;

  private LayoutItemFunctionBinding(@NonNull AppCompatImageButton rootView,
      @NonNull AppCompatImageButton image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public AppCompatImageButton getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_item_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemFunctionBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what keeps a null root from producing a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not an AppCompatImageButton fails this cast with ClassCastException.
    AppCompatImageButton image = (AppCompatImageButton) rootView;

    return new LayoutItemFunctionBinding((AppCompatImageButton) rootView, image);
  }
}
