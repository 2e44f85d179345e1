/*
 * Wraps an inflated audio player card and holds typed references to its seek bar, its rewind,
 * pause and fast-forward buttons, its two time labels and its layout containers. Either inflate
 * overload creates the view tree and hands its root to bind. bind looks up each required child by
 * id in a fixed order and throws on the first one that is absent. All fields are final, and
 * rootView and cardViewAudio point at the same card, since both come from the one cast of the
 * root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

/**
 * ViewBinding for the audio player layout.
 */
public final class AudioPlayerBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot; when built through bind it is the same object as
   * cardViewAudio.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardViewAudio;

  @NonNull
  public final ImageButton ffwd;

  @NonNull
  public final LinearLayout linearLayoutMediaControls;

  @NonNull
  public final SeekBar mediaControllerProgress;

  @NonNull
  public final ImageButton pause;

  @NonNull
  public final RelativeLayout relativeLayoutMediaControls;

  @NonNull
  public final RelativeLayout relativeLayoutTimeLabels;

  @NonNull
  public final ImageButton rew;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView timeCurrent;

  /**
   * Stores the given views as they are, without checks; bind is the path that guarantees each one
   * is present. The parameter mediacontrollerProgress fills the field mediaControllerProgress.
   */
  public AudioPlayerBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardViewAudio,
      @NonNull ImageButton ffwd, @NonNull LinearLayout linearLayoutMediaControls,
      @NonNull SeekBar mediacontrollerProgress, @NonNull ImageButton pause,
      @NonNull RelativeLayout relativeLayoutMediaControls,
      @NonNull RelativeLayout relativeLayoutTimeLabels, @NonNull ImageButton rew,
      @NonNull TextView time, @NonNull TextView timeCurrent) {
    this.rootView = rootView;
    this.cardViewAudio = cardViewAudio;
    this.ffwd = ffwd;
    this.linearLayoutMediaControls = linearLayoutMediaControls;
    this.mediaControllerProgress = mediacontrollerProgress;
    this.pause = pause;
    this.relativeLayoutMediaControls = relativeLayoutMediaControls;
    this.relativeLayoutTimeLabels = relativeLayoutTimeLabels;
    this.rew = rew;
    this.time = time;
    this.timeCurrent = timeCurrent;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // the parent; a given parent only supplies layout params.
    View root = inflater.inflate(2131558495, parent, false);
    // Attaching here rather than inside inflate keeps root pointing at the card; parent must be
    // non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioPlayerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before it searches, so any break leaves id naming the view that failed.
    // For example, if ffwd is found but the linear layout is not, id holds the second value and
    // the message names that resource.
    missingId: {
      // The root itself is the card, so it is cast rather than looked up; a root of another type
      // throws ClassCastException before any child lookup runs.
      MaterialCardView cardViewAudio = (MaterialCardView) rootView;

      id = 2131362354;
      // findChildViewById searches the root's descendants and returns the typed view, or null when
      // nothing carries this id.
      ImageButton ffwd = ViewBindings.findChildViewById(rootView, id);
      if (ffwd == null) {
        break missingId;
      }

      id = 2131362535;
      LinearLayout linearLayoutMediaControls = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMediaControls == null) {
        break missingId;
      }

      id = 2131362601;
      SeekBar mediacontrollerProgress = ViewBindings.findChildViewById(rootView, id);
      if (mediacontrollerProgress == null) {
        break missingId;
      }

      id = 2131362751;
      ImageButton pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = 2131362838;
      RelativeLayout relativeLayoutMediaControls = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutMediaControls == null) {
        break missingId;
      }

      id = 2131362839;
      RelativeLayout relativeLayoutTimeLabels = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutTimeLabels == null) {
        break missingId;
      }

      id = 2131362854;
      ImageButton rew = ViewBindings.findChildViewById(rootView, id);
      if (rew == null) {
        break missingId;
      }

      id = 2131363134;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = 2131363135;
      TextView timeCurrent = ViewBindings.findChildViewById(rootView, id);
      if (timeCurrent == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root is passed twice, once as rootView
      // and once as cardViewAudio.
      return new AudioPlayerBinding((MaterialCardView) rootView, cardViewAudio, ffwd,
          linearLayoutMediaControls, mediacontrollerProgress, pause, relativeLayoutMediaControls,
          relativeLayoutTimeLabels, rew, time, timeCurrent);
    }
    // Turns the numeric id into its resource name, in package:type/name form, so the exception
    // message is readable instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
