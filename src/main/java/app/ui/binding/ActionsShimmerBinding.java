package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import Z1.b_2;
import metadata.P_2;
import metadata.S_2;

public final class ActionsShimmerBinding implements b_2 {
  @P_2
  public final LinearLayout rootView;

  @P_2
  public final LinearLayout actionsShimmerPlaceholder;

  public ActionsShimmerBinding(@P_2 LinearLayout rootView,
      @P_2 LinearLayout actionsShimmerPlaceholder) {
    this.rootView = rootView;
    this.actionsShimmerPlaceholder = actionsShimmerPlaceholder;
  }

  @Override
  @P_2
  public LinearLayout t() {
    return rootView;
  }

  @P_2
  public static ActionsShimmerBinding inflate(@P_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @P_2
  public static ActionsShimmerBinding inflate(@P_2 LayoutInflater inflater,
      @S_2 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actions_shimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @P_2
  public static ActionsShimmerBinding bind(@P_2 View rootView) {
    // Without this check a null root would cast without error and yield a binding whose fields are
    // all null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout is a single LinearLayout with nothing to look up, so both fields hold the root.
    return new ActionsShimmerBinding((LinearLayout) rootView, (LinearLayout) rootView);
  }
}
