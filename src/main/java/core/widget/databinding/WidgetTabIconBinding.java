/*
 * Holds typed references to the tab badge TextView, icon ImageView and name TextView of the
 * widget_tab_icon layout. inflate adds the layout's views directly into a required parent and
 * binds against that parent, so the parent becomes the binding's root. bind alone works on any
 * view that already contains the three ids. It throws a NullPointerException naming the first id
 * it cannot find.
 */
package core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import core.widget.R;

import java.util.Objects;

public final class WidgetTabIconBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tabBadge;

  @NonNull
  public final ImageView tabIcon;

  @NonNull
  public final TextView tabName;

  private WidgetTabIconBinding(@NonNull View rootView, @NonNull TextView tabBadge,
      @NonNull ImageView tabIcon, @NonNull TextView tabName) {
    this.rootView = rootView;
    this.tabBadge = tabBadge;
    this.tabIcon = tabIcon;
    this.tabName = tabName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTabIconBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is "parent", before
    // anything is inflated.
    Objects.requireNonNull(parent, "parent");
    // With a non-null root and no attach flag, LayoutInflater adds the inflated views to parent,
    // so the children are then searched for under parent itself.
    inflater.inflate(R.layout.widget_tab_icon, parent);
    return bind(parent);
  }

  @NonNull
  public static WidgetTabIconBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Lookups run in the order badge, icon, name; the first null breaks out with id set to that
    // view's id.
    missingId: {
      id = R.id.tabBadge;
      TextView tabBadge = rootView.findViewById(id);
      if (tabBadge == null) {
        break missingId;
      }

      id = R.id.tabIcon;
      ImageView tabIcon = rootView.findViewById(id);
      if (tabIcon == null) {
        break missingId;
      }

      id = R.id.tabName;
      TextView tabName = rootView.findViewById(id);
      if (tabName == null) {
        break missingId;
      }

      return new WidgetTabIconBinding(rootView, tabBadge, tabIcon, tabName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
