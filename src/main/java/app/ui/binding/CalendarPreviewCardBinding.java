/*
 * Binds the calendar_preview_card layout, a ConstraintLayout root holding a CalendarPreview, a
 * ShimmerFrameLayout, an ImageView and a FrameLayout. Inflation always goes through bind, which
 * looks up the four children by id in a fixed order and builds the binding only when every one is
 * found; otherwise it throws, naming the first missing id. The fields are final and set once by
 * the constructor, so a binding keeps pointing at the views of the tree it was made from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dalratia.app.R;
import com.dalratia.app.ui.contentcard.CalendarPreview;

public final class CalendarPreviewCardBinding implements ViewBinding {
  @NonNull public final ConstraintLayout rootView;

  @NonNull public final CalendarPreview calendarView;

  @NonNull public final ShimmerFrameLayout illustrationShimmer;

  @NonNull public final ImageView illustrationView;

  @NonNull public final FrameLayout previewRatioFrame;

  public CalendarPreviewCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull CalendarPreview calendarView,
      @NonNull ShimmerFrameLayout illustrationShimmer,
      @NonNull ImageView illustrationView,
      @NonNull FrameLayout previewRatioFrame) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.illustrationShimmer = illustrationShimmer;
    this.illustrationView = illustrationView;
    this.previewRatioFrame = previewRatioFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarPreviewCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarPreviewCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.calendar_preview_card, parent, false);
    // If attachToParent is true and parent is null, this fails at addView, after inflation has
    // already run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarPreviewCardBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress. For example, if illustration_view is absent, the calendar
    // and shimmer lookups pass and break leaves id at illustration_view. getResourceName then
    // turns that id into the name in the exception message.
    missingId: {
      id = R.id.calendar_view;
      CalendarPreview calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.illustration_shimmer;
      ShimmerFrameLayout illustrationShimmer = ViewBindings.findChildViewById(rootView, id);
      if (illustrationShimmer == null) {
        break missingId;
      }

      id = R.id.illustration_view;
      ImageView illustrationView = ViewBindings.findChildViewById(rootView, id);
      if (illustrationView == null) {
        break missingId;
      }

      id = R.id.preview_ratio_frame;
      FrameLayout previewRatioFrame = ViewBindings.findChildViewById(rootView, id);
      if (previewRatioFrame == null) {
        break missingId;
      }

      return new CalendarPreviewCardBinding((ConstraintLayout) rootView, calendarView,
          illustrationShimmer, illustrationView, previewRatioFrame);
    }
    // getResourceName gives the package-qualified type/entry form of the id, which is appended to
    // the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
