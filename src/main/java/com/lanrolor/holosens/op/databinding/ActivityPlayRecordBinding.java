/*
 * Binds the activity_play_record layout, which adds a calendar panel with year, month and week
 * labels to the player views. The layout is inflated through inflate and passed on to bind, or an
 * existing tree is passed to bind directly. bind checks the ids one by one in declaration order
 * and returns the holder only when all of them resolve; otherwise it throws for the first one that
 * is absent. The root and the container field are one object.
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

public final class ActivityPlayRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat calendarLayout;

  /**
   * Typed as the calendar library's CalendarView, so the layout must declare that exact class at
   * this id for the cast in bind to pass.
   */
  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FunctionBar functionBar;

  /**
   * Has the same field name as the online binding, but here the type is FunctionRecordView, so the
   * layout must hold that type at functionContainer.
   */
  @NonNull
  public final FunctionRecordView functionContainer;

  @NonNull
  public final SurfaceStateView playStateView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final TextView tvMonth;

  @NonNull
  public final TextView tvWeek;

  @NonNull
  public final TextView tvYear;

  /**
   * Private, so only bind creates instances, and only after it has checked every view for null.
   */
  private ActivityPlayRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat calendarLayout, @NonNull CalendarView calendarView,
      @NonNull ConstraintLayout container, @NonNull FunctionBar functionBar,
      @NonNull FunctionRecordView functionContainer, @NonNull SurfaceStateView playStateView,
      @NonNull Toolbar toolBar, @NonNull TextView toolBarTitle, @NonNull TextView tvMonth,
      @NonNull TextView tvWeek, @NonNull TextView tvYear) {
    this.rootView = rootView;
    this.calendarLayout = calendarLayout;
    this.calendarView = calendarView;
    this.container = container;
    this.functionBar = functionBar;
    this.functionContainer = functionContainer;
    this.playStateView = playStateView;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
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
  public static ActivityPlayRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the inflater only borrows the parent to build layout params;
    // a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_play_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayRecordBinding bind(@NonNull View rootView) {
    int id;
    // Each null check breaks to the code after this block; id keeps the last attempted id, which
    // names the failure.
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

      // The root is cast and reused as container rather than looked up, so it needs no null check;
      // a root of another type throws ClassCastException.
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

      id = R.id.toolBarTitle;
      TextView toolBarTitle = (TextView) rootView.findViewById(id);
      if (toolBarTitle == null) {
        break missingId;
      }

      // The three date labels are checked in month, week, year order, so if several are absent the
      // error reports tvMonth first.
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

      return new ActivityPlayRecordBinding((ConstraintLayout) rootView, calendarLayout, calendarView,
          container, functionBar, functionContainer, playStateView, toolBar, toolBarTitle, tvMonth,
          tvWeek, tvYear);
    }
    // If only tvYear is absent, every earlier lookup succeeds, id ends equal to R.id.tvYear, and
    // the message ends with id/tvYear.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
