package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.card.MaterialCardView;

import Z1.b_2;
import Z1.c_2;
import metadata.P_2;
import metadata.S_2;

/**
 * Binds the intro layout with a FrameLayout root; all eight child views are required, including
 * the player view and the privacy disclosure text.
 */
public final class IntroBinding implements b_2 {
  @P_2
  public final FrameLayout rootView;

  @P_2
  public final Button appIntroDoneButton;

  @P_2
  public final MaterialCardView appIntroDoneButtonCardView;

  @P_2
  public final LinearLayout fullscreenContentControls;

  @P_2
  public final TextView introPrivacyDisclosure;

  @P_2
  public final StyledPlayerView playerView;

  @P_2
  public final TextView textSubtitle;

  @P_2
  public final TextView textSubtitle2;

  @P_2
  public final TextView textView;

  public IntroBinding(@P_2 FrameLayout rootView, @P_2 Button appIntroDoneButton,
      @P_2 MaterialCardView appIntroDoneButtonCardView,
      @P_2 LinearLayout fullscreenContentControls,
      @P_2 TextView introPrivacyDisclosure, @P_2 StyledPlayerView playerView,
      @P_2 TextView textSubtitle, @P_2 TextView textSubtitle2, @P_2 TextView textView) {
    this.rootView = rootView;
    this.appIntroDoneButton = appIntroDoneButton;
    this.appIntroDoneButtonCardView = appIntroDoneButtonCardView;
    this.fullscreenContentControls = fullscreenContentControls;
    this.introPrivacyDisclosure = introPrivacyDisclosure;
    this.playerView = playerView;
    this.textSubtitle = textSubtitle;
    this.textSubtitle2 = textSubtitle2;
    this.textView = textView;
  }

  @Override
  @P_2
  public FrameLayout t() {
    return rootView;
  }

  @P_2
  public static IntroBinding inflate(@P_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @P_2
  public static IntroBinding inflate(@P_2 LayoutInflater inflater, @S_2 ViewGroup parent,
      boolean attachToParent) {
    // The parent only lends the root its layout params here. Adding to it happens below and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @P_2
  public static IntroBinding bind(@P_2 View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups follow field order. The first one returning null breaks out and the error names that
    // id, so later missing ids stay unreported until it is resolved.
    missingId: {
      id = R.id.app_intro_done_button;
      Button appIntroDoneButton = (Button) c_2.a(rootView, id);
      if (appIntroDoneButton == null) {
        break missingId;
      }

      id = R.id.app_intro_done_button_card_view;
      MaterialCardView appIntroDoneButtonCardView = (MaterialCardView) c_2.a(rootView, id);
      if (appIntroDoneButtonCardView == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = (LinearLayout) c_2.a(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      id = R.id.intro_privacy_disclosure;
      TextView introPrivacyDisclosure = (TextView) c_2.a(rootView, id);
      if (introPrivacyDisclosure == null) {
        break missingId;
      }

      id = R.id.player_view;
      StyledPlayerView playerView = (StyledPlayerView) c_2.a(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = (TextView) c_2.a(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_subtitle2;
      TextView textSubtitle2 = (TextView) c_2.a(rootView, id);
      if (textSubtitle2 == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = (TextView) c_2.a(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only here, after all child lookups succeed. A root that is not a
      // FrameLayout throws ClassCastException rather than the missing-view error.
      return new IntroBinding((FrameLayout) rootView, appIntroDoneButton, appIntroDoneButtonCardView,
          fullscreenContentControls, introPrivacyDisclosure, playerView, textSubtitle,
          textSubtitle2, textView);
    }
    // getResourceName returns the full name, for example "<package>:id/text_subtitle2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
