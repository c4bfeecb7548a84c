/*
 * Binds the landscape play navigation layout to seventeen final fields on a FrameLayout root. They
 * are nine ImageView buttons, landPtzCenterImg and landPtzImg with their FrameLayout
 * layoutLandPtz, the left and right LinearLayout bars, the RelativeLayout rlytBack, the title
 * TextView, and flAll. Sixteen of these are found by id under the root, while flAll is the root
 * itself. Inflation always ends in bind, which does the lookups in field order and throws for the
 * first missing id. Callers therefore get either a complete binding or an exception.
 */
package com.lanrolor.holosens.op.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.op.R;

public final class FragmentPlayNavLandBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnLandAudio;

  @NonNull
  public final ImageView btnLandCall;

  @NonNull
  public final ImageView btnLandPlayback;

  @NonNull
  public final ImageView btnLandPlaybackCloud;

  @NonNull
  public final ImageView btnLandPtz;

  @NonNull
  public final ImageView btnLandSnap;

  @NonNull
  public final ImageView btnLandStream;

  @NonNull
  public final ImageView btnLandVideo;

  /**
   * Refers to the same FrameLayout as getRoot(), because bind assigns it from the root rather than
   * from a lookup.
   */
  @NonNull
  public final FrameLayout flAll;

  @NonNull
  public final ImageView landPtzCenterImg;

  @NonNull
  public final ImageView landPtzImg;

  @NonNull
  public final FrameLayout layoutLandPtz;

  @NonNull
  public final LinearLayout layoutPlayLeft;

  @NonNull
  public final LinearLayout layoutPlayRight;

  @NonNull
  public final RelativeLayout rlytBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after all sixteen lookups succeeded, and it passes the root twice: once
   * as rootView and once as flAll.
   */
  private FragmentPlayNavLandBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnLandAudio, @NonNull ImageView btnLandCall,
      @NonNull ImageView btnLandPlayback, @NonNull ImageView btnLandPlaybackCloud,
      @NonNull ImageView btnLandPtz, @NonNull ImageView btnLandSnap, @NonNull ImageView btnLandStream,
      @NonNull ImageView btnLandVideo, @NonNull FrameLayout flAll,
      @NonNull ImageView landPtzCenterImg, @NonNull ImageView landPtzImg,
      @NonNull FrameLayout layoutLandPtz, @NonNull LinearLayout layoutPlayLeft,
      @NonNull LinearLayout layoutPlayRight, @NonNull RelativeLayout rlytBack,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLandAudio = btnLandAudio;
    this.btnLandCall = btnLandCall;
    this.btnLandPlayback = btnLandPlayback;
    this.btnLandPlaybackCloud = btnLandPlaybackCloud;
    this.btnLandPtz = btnLandPtz;
    this.btnLandSnap = btnLandSnap;
    this.btnLandStream = btnLandStream;
    this.btnLandVideo = btnLandVideo;
    this.flAll = flAll;
    this.landPtzCenterImg = landPtzCenterImg;
    this.landPtzImg = landPtzImg;
    this.layoutLandPtz = layoutLandPtz;
    this.layoutPlayLeft = layoutPlayLeft;
    this.layoutPlayRight = layoutPlayRight;
    this.rlytBack = rlytBack;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayNavLandBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the caller must add the returned
    // root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayNavLandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to true, the inflater would return parent instead of the new root. So the
    // root is inflated unattached and added with addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_play_nav_land, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayNavLandBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and a break leaves id on the failing id. For example, if
    // btn_land_ptz is absent, the error names it and the ten lookups after it never run.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_land_audio;
      ImageView btnLandAudio = rootView.findViewById(id);
      if (btnLandAudio == null) {
        break missingId;
      }

      id = R.id.btn_land_call;
      ImageView btnLandCall = rootView.findViewById(id);
      if (btnLandCall == null) {
        break missingId;
      }

      id = R.id.btn_land_playback;
      ImageView btnLandPlayback = rootView.findViewById(id);
      if (btnLandPlayback == null) {
        break missingId;
      }

      id = R.id.btn_land_playback_cloud;
      ImageView btnLandPlaybackCloud = rootView.findViewById(id);
      if (btnLandPlaybackCloud == null) {
        break missingId;
      }

      id = R.id.btn_land_ptz;
      ImageView btnLandPtz = rootView.findViewById(id);
      if (btnLandPtz == null) {
        break missingId;
      }

      id = R.id.btn_land_snap;
      ImageView btnLandSnap = rootView.findViewById(id);
      if (btnLandSnap == null) {
        break missingId;
      }

      id = R.id.btn_land_stream;
      ImageView btnLandStream = rootView.findViewById(id);
      if (btnLandStream == null) {
        break missingId;
      }

      id = R.id.btn_land_video;
      ImageView btnLandVideo = rootView.findViewById(id);
      if (btnLandVideo == null) {
        break missingId;
      }

      // No id is set and no null check is made for flAll, since the root passed to bind is used
      // directly. A root that is not a FrameLayout throws ClassCastException here, after the nine
      // button lookups but before the rest.
      FrameLayout flAll = (FrameLayout) rootView;

      id = R.id.land_ptz_center_img;
      ImageView landPtzCenterImg = rootView.findViewById(id);
      if (landPtzCenterImg == null) {
        break missingId;
      }

      id = R.id.land_ptz_img;
      ImageView landPtzImg = rootView.findViewById(id);
      if (landPtzImg == null) {
        break missingId;
      }

      id = R.id.layout_land_ptz;
      FrameLayout layoutLandPtz = rootView.findViewById(id);
      if (layoutLandPtz == null) {
        break missingId;
      }

      id = R.id.layout_play_left;
      LinearLayout layoutPlayLeft = rootView.findViewById(id);
      if (layoutPlayLeft == null) {
        break missingId;
      }

      id = R.id.layout_play_right;
      LinearLayout layoutPlayRight = rootView.findViewById(id);
      if (layoutPlayRight == null) {
        break missingId;
      }

      id = R.id.rlyt_back;
      RelativeLayout rlytBack = rootView.findViewById(id);
      if (rlytBack == null) {
        break missingId;
      }

      // tv_title is the last lookup, so reaching the return below means all sixteen ids resolved.
      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root fills both rootView and flAll, so getRoot() and flAll return the same object.
      return new FragmentPlayNavLandBinding((FrameLayout) rootView, btnBack, btnLandAudio,
          btnLandCall, btnLandPlayback, btnLandPlaybackCloud, btnLandPtz, btnLandSnap, btnLandStream,
          btnLandVideo, flAll, landPtzCenterImg, landPtzImg, layoutLandPtz, layoutPlayLeft,
          layoutPlayRight, rlytBack, tvTitle);
    }
    // The message uses the full resource name of the first missing id, read from the root's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
