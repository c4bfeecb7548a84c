/*
 * Binds the doodle dialog layout to final fields: a FrameLayout root with ten required children.
 * These are five ImageView buttons, the AppCompatImageView back and finish buttons, the
 * FrameLayout doodleContainer, and the LinearLayout panel and title bar. The inflate methods
 * produce the root and hand it to bind. bind resolves the ten ids one after another in field
 * order, then either returns a binding with every field set or throws for the first id it cannot
 * find.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

public final class DialogFramentDoodleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final ImageView btnHollCircle;

  @NonNull
  public final ImageView btnHollRect;

  @NonNull
  public final ImageView btnPenHand;

  @NonNull
  public final ImageView btnUndo;

  @NonNull
  public final AppCompatImageView doodleBtnBack;

  @NonNull
  public final AppCompatImageView doodleBtnFinish;

  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final LinearLayout doodlePanel;

  @NonNull
  public final LinearLayout doodleTitleBar;

  /**
   * Private so that only bind builds instances, and bind reaches this only after all ten lookups
   * returned non-null views.
   */
  private DialogFramentDoodleBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClear,
      @NonNull ImageView btnHollCircle, @NonNull ImageView btnHollRect,
      @NonNull ImageView btnPenHand, @NonNull ImageView btnUndo,
      @NonNull AppCompatImageView doodleBtnBack, @NonNull AppCompatImageView doodleBtnFinish,
      @NonNull FrameLayout doodleContainer, @NonNull LinearLayout doodlePanel,
      @NonNull LinearLayout doodleTitleBar) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnHollCircle = btnHollCircle;
    this.btnHollRect = btnHollRect;
    this.btnPenHand = btnPenHand;
    this.btnUndo = btnUndo;
    this.doodleBtnBack = doodleBtnBack;
    this.doodleBtnFinish = doodleBtnFinish;
    this.doodleContainer = doodleContainer;
    this.doodlePanel = doodlePanel;
    this.doodleTitleBar = doodleTitleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFramentDoodleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the root gets no layout params
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFramentDoodleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. The root is added with addView below
    // instead, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_frament_doodle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFramentDoodleBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, after a break, it names the missing view and
    // the later lookups are skipped. For example, a layout lacking btn_undo and doodle_panel
    // reports only btn_undo, since btn_undo is checked first.
    missingId: {
      id = R.id.btn_clear;
      ImageView btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_holl_circle;
      ImageView btnHollCircle = rootView.findViewById(id);
      if (btnHollCircle == null) {
        break missingId;
      }

      id = R.id.btn_holl_rect;
      ImageView btnHollRect = rootView.findViewById(id);
      if (btnHollRect == null) {
        break missingId;
      }

      id = R.id.btn_pen_hand;
      ImageView btnPenHand = rootView.findViewById(id);
      if (btnPenHand == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.doodle_btn_back;
      AppCompatImageView doodleBtnBack = rootView.findViewById(id);
      if (doodleBtnBack == null) {
        break missingId;
      }

      id = R.id.doodle_btn_finish;
      AppCompatImageView doodleBtnFinish = rootView.findViewById(id);
      if (doodleBtnFinish == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = rootView.findViewById(id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.doodle_panel;
      LinearLayout doodlePanel = rootView.findViewById(id);
      if (doodlePanel == null) {
        break missingId;
      }

      id = R.id.doodle_title_bar;
      LinearLayout doodleTitleBar = rootView.findViewById(id);
      if (doodleTitleBar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException even though every
      // child was found.
      return new DialogFramentDoodleBinding((FrameLayout) rootView, btnClear, btnHollCircle,
          btnHollRect, btnPenHand, btnUndo, doodleBtnBack, doodleBtnFinish, doodleContainer,
          doodlePanel, doodleTitleBar);
    }
    // The thrown NullPointerException carries the full resource name of the id, not the bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
