/*
 * Binds a layout whose root is a NestedScrollableHost wrapping a single ExpandableRecyclerView.
 * bind needs only one lookup, so it checks it inline and throws at once instead of using a labeled
 * block. scrollHost and rootView refer to the same host.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.ui.ExpandableRecyclerView;
import com.dalratia.app.ui.NestedScrollableHost;

/**
 * ViewBinding for the expandable recycler layout.
 */
public final class ExpandableRecyclerBinding implements ViewBinding {
  @NonNull
  public final NestedScrollableHost rootView;

  @NonNull
  public final NestedScrollableHost scrollHost;

  @NonNull
  public final ExpandableRecyclerView recyclerView;

  public ExpandableRecyclerBinding(@NonNull NestedScrollableHost rootView,
      @NonNull NestedScrollableHost nestedScrollableHost,
      @NonNull ExpandableRecyclerView recyclerViewMain) {
    this.rootView = rootView;
    this.scrollHost = nestedScrollableHost;
    this.recyclerView = recyclerViewMain;
  }

  @Override
  @NonNull
  public NestedScrollableHost getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that root is the host itself; calling with attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(2131558551, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableRecyclerBinding bind(@NonNull View rootView) {
    // The cast happens first, so a root of another type throws ClassCastException before the
    // recycler is searched for.
    NestedScrollableHost nestedScrollableHost = (NestedScrollableHost) rootView;

    int id = 2131362834;
    ExpandableRecyclerView recyclerViewMain = ViewBindings.findChildViewById(rootView, id);
    // With one required child the failing id is already known, so the error is raised right here.
    if (recyclerViewMain == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ExpandableRecyclerBinding((NestedScrollableHost) rootView, nestedScrollableHost,
        recyclerViewMain);
  }
}
