/*
 * Binds the activity_play_tab_record layout: the same calendar, function bar, record function view
 * and play state views as the record screen, plus a toolbar row holding local and remote text
 * entries. inflate creates the tree and delegates to bind. bind walks through all the required ids
 * in a fixed order, builds an immutable holder when every view is present, and throws for the
 * first view that is absent. As in the sibling bindings, container is the root object itself, not
 * a child found by id.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.haibin.calendarview.CalendarView;
import com.lanrolor.holosens.op.R;
import com.lanrolor.holosens.op.player.widget.FunctionBar;
import com.lanrolor.holosens.op.player.widget.FunctionRecordView;
import com.lanrolor.holosens.op.player.widget.SurfaceStateView;

/**
 * All fields are public and final; a caller reads views from them directly and cannot swap them
 * after bind has run.
 */
public final class ActivityPlayTabRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat calendarLayout;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FunctionBar functionBar;

  @NonNull
  public final FunctionRecordView functionContainer;

  @NonNull
  public final SurfaceStateView playStateView;

  @NonNull
  public final Toolbar toolBar;

  /**
   * toolBarLayout, toolBarLocal and toolBarRemote are the members this binding has beyond the
   * record binding, and bind requires all three.
   */
  @NonNull
  public final LinearLayoutCompat toolBarLayout;

  @NonNull
  public final TextView toolBarLocal;

  @NonNull
  public final TextView toolBarRemote;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final TextView tvYear;

  /**
   * Argument order matches the call in bind; reordering either side would silently assign views of
   * the same type to the wrong fields, since tvMonth, tvWeek, tvYear, toolBarLocal and
   * toolBarRemote are all TextView.
   */
  private ActivityPlayTabRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat calendarLayout, @NonNull CalendarView calendarView,
      @NonNull ConstraintLayout container, @NonNull FunctionBar functionBar,
      @NonNull FunctionRecordView functionContainer, @NonNull SurfaceStateView playStateView,
      @NonNull Toolbar toolBar, @NonNull LinearLayoutCompat toolBarLayout,
      @NonNull TextView toolBarLocal, @NonNull TextView toolBarRemote, @NonNull TextView tvMonth,
      @NonNull TextView tvWeek, @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.calendarLayout = calendarLayout;
    this.calendarView = calendarView;
    this.container = container;
    this.functionBar = functionBar;
    this.functionContainer = functionContainer;
    this.playStateView = playStateView;
    this.toolBar = toolBar;
    this.toolBarLayout = toolBarLayout;
    this.toolBarLocal = toolBarLocal;
    this.toolBarRemote = toolBarRemote;
    this.tvMonth = tvMonth;
    this.tvWeek = tvWeek;
    this.tvYear = tvYear;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayTabRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayTabRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so layout params come from parent without the inflater adding
    // the view; the optional addView below does that, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_play_tab_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayTabRecordBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the return and lands on the exception, so a partial
    // binding is never built.
    missingId: {
      id = R.id.calendarLayout;
      LinearLayoutCompat calendarLayout = (LinearLayoutCompat) rootView.findViewById(id);
      if (calendarLayout == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = (CalendarView) rootView.findViewById(id);
      if (calendarView == null) {
        break missingId;
      }

      // No lookup is needed, because the root is the container; the layout's root must be a
      // ConstraintLayout for this cast to succeed.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.functionBar;
      FunctionBar functionBar = (FunctionBar) rootView.findViewById(id);
      if (functionBar == null) {
        break missingId;
      }

      id = R.id.functionContainer;
      FunctionRecordView functionContainer = (FunctionRecordView) rootView.findViewById(id);
      if (functionContainer == null) {
        break missingId;
      }

      id = R.id.playStateView;
      SurfaceStateView playStateView = (SurfaceStateView) rootView.findViewById(id);
      if (playStateView == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = (Toolbar) rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      // The toolbar row and its two text views are checked after toolBar, so if toolBar and
      // toolBarLayout are both absent, the error names toolBar.
      id = R.id.toolBarLayout;
      LinearLayoutCompat toolBarLayout = (LinearLayoutCompat) rootView.findViewById(id);
      if (toolBarLayout == null) {
        break missingId;
      }

      id = R.id.toolBarLocal;
      TextView toolBarLocal = (TextView) rootView.findViewById(id);
      if (toolBarLocal == null) {
        break missingId;
      }

      id = R.id.toolBarRemote;
      TextView toolBarRemote = (TextView) rootView.findViewById(id);
      if (toolBarRemote == null) {
        break missingId;
      }

      id = R.id.tvMonth;
      TextView tvMonth = (TextView) rootView.findViewById(id);
      if (tvMonth == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = (TextView) rootView.findViewById(id);
      if (tvWeek == null) {
        break missingId;
      }

      id = R.id.tvYear;
      TextView tvYear = (TextView) rootView.findViewById(id);
      if (tvYear == null) {
        break missingId;
      }

      return new ActivityPlayTabRecordBinding((ConstraintLayout) rootView, calendarLayout,
          calendarView, container, functionBar, functionContainer, playStateView, toolBar,
          toolBarLayout, toolBarLocal, toolBarRemote, tvMonth, tvWeek, tvYear);
    }
    // For example, if toolBarRemote alone is absent, id holds R.id.toolBarRemote when the break
    // happens, and the message ends with id/toolBarRemote.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
