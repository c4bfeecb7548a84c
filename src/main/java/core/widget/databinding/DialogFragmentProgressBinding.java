/*
 * Holds typed references to the views of the dialog_fragment_progress layout: a ConstraintLayout
 * root, a LinearLayout bg, a cover View, a ProgressBar and a message TextView. Either inflate
 * overload creates the layout and passes its root to bind. bind looks up each child by id and
 * builds the holder only once all four are found. A missing child stops it with a
 * NullPointerException that names the id.
 */
package core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import core.widget.R;

public final class DialogFragmentProgressBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting whatever view it is given to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bg;

  @NonNull
  public final View bgCover;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressMessage;

  private DialogFragmentProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bg, @NonNull View bgCover, @NonNull ProgressBar progressBar,
      @NonNull TextView progressMessage) {
    this.rootView = rootView;
    this.bg = bg;
    this.bgCover = bgCover;
    this.progressBar = progressBar;
    this.progressMessage = progressMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view. Attaching is done separately, so the binding's root is the inflated layout itself
    // rather than parent.
    View root = inflater.inflate(R.layout.dialog_fragment_progress, parent, false);
    // Passing true with a null parent fails on addView, so callers that pass null must pass false,
    // as the one-argument overload does.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentProgressBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping the return, with id still holding the
    // missing view's id. For example, a layout lacking progressBar exits after bg and bgCover were
    // found, and progressBar's resource name is reported.
    missingId: {
      id = R.id.bg;
      LinearLayout bg = rootView.findViewById(id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.bgCover;
      View bgCover = rootView.findViewById(id);
      if (bgCover == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressMessage;
      TextView progressMessage = rootView.findViewById(id);
      if (progressMessage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a ConstraintLayout.
      return new DialogFragmentProgressBinding((ConstraintLayout) rootView, bg, bgCover,
          progressBar, progressMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
