/*
 * Builds a typed holder for the intro layout: a FrameLayout root holding a player view, a done
 * button with its card, a controls row and four text views. Either inflate overload creates the
 * tree and hands its root to bind. bind looks up the eight child views by id in a fixed order and
 * throws a NullPointerException naming the first one it cannot find. The holder only stores
 * references and adds no listeners or state of its own.
 */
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;

public final class IntroBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button appIntroDoneButton;

  @NonNull
  public final MaterialCardView appIntroDoneButtonCardView;

  @NonNull
  public final LinearLayout fullscreenContentControls;

  @NonNull
  public final TextView introPrivacyDisclosure;

  /**
   * Typed as ExoPlayer's StyledPlayerView, so the layout entry for player_view must be that class
   * or a subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final StyledPlayerView playerView;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textSubtitle2;

  @NonNull
  public final TextView textView;

  public IntroBinding(@NonNull FrameLayout rootView, @NonNull Button appIntroDoneButton,
      @NonNull MaterialCardView appIntroDoneButtonCardView,
      @NonNull LinearLayout fullscreenContentControls,
      @NonNull TextView introPrivacyDisclosure, @NonNull StyledPlayerView playerView,
      @NonNull TextView textSubtitle, @NonNull TextView textSubtitle2, @NonNull TextView textView) {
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
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater generates no layout parameters for the root; a caller
   * adding the view later supplies its own.
   */
  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToRoot false, so the call returns the inflated root rather than
    // the parent; a non-null parent only supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.intro, parent, false);
    // Attaching by hand keeps the returned root usable by bind; a true attachToParent with a null
    // parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Any break skips the return and lands on the throw after the block. Lookups run top to
    // bottom, so only the first missing view is reported: with text_subtitle and text_view both
    // absent, the loop stops at text_subtitle and the message names it.
    missingId: {
      id = R.id.app_intro_done_button;
      Button appIntroDoneButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (appIntroDoneButton == null) {
        break missingId;
      }

      id = R.id.app_intro_done_button_card_view;
      MaterialCardView appIntroDoneButtonCardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (appIntroDoneButtonCardView == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      id = R.id.intro_privacy_disclosure;
      TextView introPrivacyDisclosure = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (introPrivacyDisclosure == null) {
        break missingId;
      }

      id = R.id.player_view;
      StyledPlayerView playerView = (StyledPlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.text_subtitle;
      TextView textSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.text_subtitle2;
      TextView textSubtitle2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle2 == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Casts the root itself, so a layout whose top-level view is not a FrameLayout throws
      // ClassCastException here even when every child was found.
      return new IntroBinding((FrameLayout) rootView, appIntroDoneButton, appIntroDoneButtonCardView,
          fullscreenContentControls, introPrivacyDisclosure, playerView, textSubtitle,
          textSubtitle2, textView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so a failed
    // player_view lookup yields a message ending in id/player_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
