package com.dalratia.incallui.incall.impl;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalratia.dialer.DialerResources;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import com.dalratia.dialer.bindings.InCallSummaryCard;


/** Pager fragment that renders a Voice Note summary card. */
public class VoiceNoteSummaryPagerFragment extends Fragment {

  private static final String ARG_SUMMARY_TEXT = "summary_text";
  private static final String ARG_IMAGE_PATH = "image_path";
  private static final String ARG_IS_LOADING = "is_loading";

  private InCallSummaryCard card;

  /**
   * The framework recreates fragments through this no-argument constructor, so state must travel
   * in the arguments Bundle.
   */
  public VoiceNoteSummaryPagerFragment() {
    super();
  }

  /**
   * Creates a new instance with optional summary text and image path.
   *
   * @param isLoading loading flag stored in the arguments
   * @param summaryText optional summary text to display
   * @param imagePath optional path to the image
   * @return new fragment instance
   */
  public static VoiceNoteSummaryPagerFragment newInstance(
      boolean isLoading, @Nullable String summaryText, @Nullable String imagePath) {
    VoiceNoteSummaryPagerFragment fragment = new VoiceNoteSummaryPagerFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_IS_LOADING, isLoading);
    // Null values are left out of the Bundle rather than stored, so containsKey in onCreateView
    // sees only values that were actually given.
    if (summaryText != null) {
      args.putString(ARG_SUMMARY_TEXT, summaryText);
    }
    if (imagePath != null) {
      args.putString(ARG_IMAGE_PATH, imagePath);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Create InCallSummaryCard using AppBindingsAccessor
    card = AppBindingsAccessor.get(getContext()).createInCallSummaryCard(getContext());

    FrameLayout root = new FrameLayout(getContext());
    root.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    // Add card with some margin
    FrameLayout.LayoutParams cardParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    cardParams.gravity = Gravity.TOP;
    // Converts 16dp to pixels; at density 2.0 this is 32 px, and at 1.5 it is 24 px, since the
    // cast truncates.
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    cardParams.setMargins(padding, padding, padding, padding);
    root.setAccessibilityPaneTitle(
        getString(DialerResources.string.incall_a11y_summary_pane_title));
    // Bindings without a summary card (the stub's) leave the page empty.
    if (card == null) {
      return root;
    }
    root.addView(card.getView(), cardParams);

    // Check if we have args with summary or image path
    Bundle args = getArguments();
    // Either key alone is enough to show the summary; an absent key reads back as null, so
    // showSummary can get a null text or a null image path.
    if (args != null && (args.containsKey(ARG_SUMMARY_TEXT) || args.containsKey(ARG_IMAGE_PATH))) {
      // Show summary with image immediately
      String summaryText = args.getString(ARG_SUMMARY_TEXT);
      String imagePath = args.getString(ARG_IMAGE_PATH);
      card.showSummary(summaryText, imagePath);
    } else {
      // Show loading state
      card.showLoading();
    }

    return root;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The card exists only after onCreateView, and a visibility hint can arrive before that; such
    // calls are dropped, not replayed.
    if (card != null) {
      card.onVisibilityChanged(isVisibleToUser);
    }
  }

  /** Shows the loading state. */
  public void showLoading() {
    // Does nothing until the view is created.
    if (card != null) {
      card.showLoading();
    }
  }

  /**
   * Shows the summary text and image.
   *
   * @param summaryText The summary text to display
   * @param imagePath The path to the image
   */
  public void showSummary(String summaryText, @Nullable String imagePath) {
    if (card != null) {
      card.showSummary(summaryText, imagePath);
    }
  }
}
