/*
 * Binds the expandable list header layout, whose LinearLayout root holds a divider view and a
 * header TextView. inflate creates the tree, and bind resolves the two children by id, throwing on
 * the first one absent. The header field is the root itself, so header and rootView are the same
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding for the expandable list header layout.
 */
public final class ExpandableListHeaderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView headerText;

  /**
   * Assigns without validation; only bind checks that every view exists.
   */
  public ExpandableListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull View expandableListDivider, @NonNull LinearLayout expandableListHeader,
      @NonNull TextView expandableListTextView) {
    this.rootView = rootView;
    this.divider = expandableListDivider;
    this.header = expandableListHeader;
    this.headerText = expandableListTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root; parent only provides layout params.
    View root = inflater.inflate(2131558550, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableListHeaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // If the divider is missing, the block exits with the divider's id and the root cast below
    // never runs.
    missingId: {
      id = 2131362343;
      View expandableListDivider = ViewBindings.findChildViewById(rootView, id);
      if (expandableListDivider == null) {
        break missingId;
      }

      // The root doubles as the header, so it is cast rather than looked up; a root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout expandableListHeader = (LinearLayout) rootView;

      id = 2131362345;
      TextView expandableListTextView = ViewBindings.findChildViewById(rootView, id);
      if (expandableListTextView == null) {
        break missingId;
      }

      return new ExpandableListHeaderBinding((LinearLayout) rootView, expandableListDivider,
          expandableListHeader, expandableListTextView);
    }
    // Builds the message from the resource name of whichever id was set last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
