/*
 * Binds a layout whose root is a single PhotoView from the galleryfinal library. The root is also
 * exposed as photoView, so both refer to one object.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.finalteam.galleryfinal.widget.zoonview.PhotoView;

import com.lanrolor.holosens.op.R;

public final class ItemPreviewBinding implements ViewBinding {
  @NonNull
  private final PhotoView rootView;

  @NonNull
  public final PhotoView photoView;

  private ItemPreviewBinding(@NonNull PhotoView rootView, @NonNull PhotoView photoView) {
    this.rootView = rootView;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public PhotoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the PhotoView itself, and addView then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewBinding bind(@NonNull View rootView) {
    // With no child lookups, nothing else would reject a null root. Casting null succeeds, so
    // without this check the binding would hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a PhotoView throws ClassCastException here.
    PhotoView photoView = (PhotoView) rootView;

    return new ItemPreviewBinding((PhotoView) rootView, photoView);
  }
}
