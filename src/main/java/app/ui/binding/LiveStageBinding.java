/*
 * Inflates the live_stage layout straight into a caller-supplied parent and exposes the centre
 * text, the lyrics layout and the stage LinearLayout found there. Since no separate root is kept,
 * the parent itself becomes rootView and getRoot returns the caller's group. bind looks up the
 * three views in order and throws a NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.R;
import com.dalratia.app.ui.live.LyricsLayout;

public final class LiveStageBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or the view passed to bind, rather than a view created
   * from the layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView liveCenter;

  @NonNull
  public final LyricsLayout liveLyrics;

  @NonNull
  public final LinearLayout liveStage;

  public LiveStageBinding(@NonNull View rootView, @NonNull TextView liveCenter,
      @NonNull LyricsLayout liveLyrics, @NonNull LinearLayout liveStage) {
    this.rootView = rootView;
    this.liveCenter = liveCenter;
    this.liveLyrics = liveLyrics;
    this.liveStage = liveStage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveStageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with the message
    // parent before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent, which is why bind searches
    // parent rather than a returned view.
    inflater.inflate(R.layout.live_stage, parent);
    return bind(parent);
  }

  @NonNull
  public static LiveStageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      id = R.id.live_center;
      TextView liveCenter = ViewBindings.findChildViewById(rootView, id);
      if (liveCenter == null) {
        break missingId;
      }

      id = R.id.live_lyrics;
      LyricsLayout liveLyrics = ViewBindings.findChildViewById(rootView, id);
      if (liveLyrics == null) {
        break missingId;
      }

      id = R.id.live_stage;
      LinearLayout liveStage = ViewBindings.findChildViewById(rootView, id);
      if (liveStage == null) {
        break missingId;
      }

      // No cast is made, so any View that holds these three children can serve as the root.
      return new LiveStageBinding(rootView, liveCenter, liveLyrics, liveStage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
