/*
 * Binds the activity_scan layout into typed references for its frame container, text entry field,
 * edit row, picture button, title, toolbar and text button. inflate builds the view tree and calls
 * bind, and bind can also wrap a tree the caller already inflated. Here the layout ids use
 * underscores, for example et_content, and bind reads each one into a camel-case field. Lookups
 * run in a fixed order and stop at the first id that is absent.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Read from the id My_container in bind; the field name keeps the leading capital.
   */
  @NonNull
  public final FrameLayout MyContainer;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final RelativeLayout rlEdit;

  @NonNull
  public final Button selectPic;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvBtn;

  /**
   * Private; only bind calls it, after confirming that all seven views exist.
   */
  private ActivityScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout MyContainer, @NonNull EditText etContent,
      @NonNull RelativeLayout rlEdit, @NonNull Button selectPic, @NonNull TextView title,
      @NonNull Toolbar toolbar, @NonNull TextView tvBtn) {
    this.rootView = rootView;
    this.MyContainer = MyContainer;
    this.etContent = etContent;
    this.rlEdit = rlEdit;
    this.selectPic = selectPic;
    this.title = title;
    this.toolbar = toolbar;
    this.tvBtn = tvBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below when attachToParent is true,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // id survives the labeled block so the error path can report which view was not found.
    int id;
    missingId: {
      id = R.id.My_container;
      FrameLayout MyContainer = (FrameLayout) rootView.findViewById(id);
      if (MyContainer == null) {
        break missingId;
      }

      id = R.id.et_content;
      EditText etContent = (EditText) rootView.findViewById(id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.rl_edit;
      RelativeLayout rlEdit = (RelativeLayout) rootView.findViewById(id);
      if (rlEdit == null) {
        break missingId;
      }

      id = R.id.select_pic;
      Button selectPic = (Button) rootView.findViewById(id);
      if (selectPic == null) {
        break missingId;
      }

      // A view whose id is title but which is not a TextView or a subclass of it makes this cast
      // throw, rather than fall through to the missing-view error.
      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_btn;
      TextView tvBtn = (TextView) rootView.findViewById(id);
      if (tvBtn == null) {
        break missingId;
      }

      return new ActivityScanBinding((ConstraintLayout) rootView, MyContainer, etContent, rlEdit,
          selectPic, title, toolbar, tvBtn);
    }
    // For example, if select_pic is absent, id equals R.id.select_pic and the message ends with
    // id/select_pic.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
