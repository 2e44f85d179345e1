/*
 * Binds a prompt card, a MaterialCardView root holding a title, a message, an icon and two
 * MaterialButtons. Either inflate overload creates the tree and passes its root to bind. bind
 * finds each of the five children by id in order and throws naming the first one missing. The root
 * is never looked up, only cast when the binding is built, so a wrong root type fails only after
 * every child has been found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * ViewBinding for the prompt card layout.
 */
public final class PromptCardBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final MaterialButton promptActionButton;

  @NonNull
  public final ImageView promptIcon;

  @NonNull
  public final TextView promptMessage;

  @NonNull
  public final MaterialButton promptSecondaryButton;

  @NonNull
  public final TextView promptTitle;

  /**
   * Stores the references as given; the binding keeps no other state.
   */
  public PromptCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton promptActionButton, @NonNull ImageView promptIcon,
      @NonNull TextView promptMessage, @NonNull MaterialButton promptSecondaryButton,
      @NonNull TextView promptTitle) {
    this.rootView = rootView;
    this.promptActionButton = promptActionButton;
    this.promptIcon = promptIcon;
    this.promptMessage = promptMessage;
    this.promptSecondaryButton = promptSecondaryButton;
    this.promptTitle = promptTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromptCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the card rather than the parent, and bind needs the
    // card as its root.
    View root = inflater.inflate(2131558517, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromptCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step assigns id before it searches. If the icon is found but the message is not, for
    // example, the break leaves id at the message's value and the thrown text names that resource.
    missingId: {
      id = 2131362812;
      MaterialButton promptActionButton = ViewBindings.findChildViewById(rootView, id);
      if (promptActionButton == null) {
        break missingId;
      }

      id = 2131362817;
      ImageView promptIcon = ViewBindings.findChildViewById(rootView, id);
      if (promptIcon == null) {
        break missingId;
      }

      id = 2131362818;
      TextView promptMessage = ViewBindings.findChildViewById(rootView, id);
      if (promptMessage == null) {
        break missingId;
      }

      id = 2131362819;
      MaterialButton promptSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (promptSecondaryButton == null) {
        break missingId;
      }

      id = 2131362821;
      TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) {
        break missingId;
      }

      // rootView is cast only here, so a root that is not a MaterialCardView raises
      // ClassCastException only once all five lookups have passed.
      return new PromptCardBinding((MaterialCardView) rootView, promptActionButton, promptIcon,
          promptMessage, promptSecondaryButton, promptTitle);
    }
    // Resolves the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
