/*
 * Inflates the prompt_edit layout into a caller-supplied parent and exposes its working views: the
 * done button, the expandable card, the inner MotionLayout, the title, the edit text with its card
 * container, and the suggestions list. The parent doubles as rootView, so getRoot returns the
 * caller's group. inflate attaches the views first and then calls bind on the parent. bind
 * resolves each view in a fixed order and throws a NullPointerException naming the first ID not
 * found, so no binding is ever returned partly filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;
import com.dalratia.app.ui.settingspage.suggestions.promptedit.PromptSuggestionRecyclerView;

public final class PromptEditBinding implements ViewBinding {
  /**
   * Refers to the parent given to inflate or the view given to bind, not to a view created from
   * the layout.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageButton doneButton;

  @NonNull
  public final MaterialCardView expandableCard;

  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final TextView promptTitle;

  @NonNull
  public final EditText promptEditText;

  @NonNull
  public final MaterialCardView promptEditContainer;

  @NonNull
  public final PromptSuggestionRecyclerView promptSuggestionsRecyclerView;

  /**
   * Parameter names follow the layout IDs, while the fields use shorter names. The assignments
   * below map expandableCardView to expandableCard, innerMotionLayout to motionLayout,
   * promptCardTitle to promptTitle, promptEdittext to promptEditText and promptEdittextContainer
   * to promptEditContainer.
   */
  public PromptEditBinding(@NonNull View rootView, @NonNull ImageButton doneButton,
      @NonNull MaterialCardView expandableCardView, @NonNull MotionLayout innerMotionLayout,
      @NonNull TextView promptCardTitle, @NonNull EditText promptEdittext,
      @NonNull MaterialCardView promptEdittextContainer,
      @NonNull PromptSuggestionRecyclerView promptSuggestionsRecyclerView) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.expandableCard = expandableCardView;
    this.motionLayout = innerMotionLayout;
    this.promptTitle = promptCardTitle;
    this.promptEditText = promptEdittext;
    this.promptEditContainer = promptEdittextContainer;
    this.promptSuggestionsRecyclerView = promptSuggestionsRecyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PromptEditBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is only an annotation, so a null parent is rejected explicitly with the message
    // parent before inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent. Binding therefore searches
    // the parent itself.
    inflater.inflate(R.layout.prompt_edit, parent);
    return bind(parent);
  }

  @NonNull
  public static PromptEditBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, keeping its ID for the error.
    int id;
    missingId: {
      // Lookups run in constructor-argument order. If done_button and prompt_edittext were both
      // absent, the error would name done_button, because it is checked first.
      id = R.id.done_button;
      ImageButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.expandable_card_view;
      MaterialCardView expandableCard = ViewBindings.findChildViewById(rootView, id);
      if (expandableCard == null) {
        break missingId;
      }

      id = R.id.inner_motion_layout;
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, id);
      if (motionLayout == null) {
        break missingId;
      }

      id = R.id.prompt_card_title;
      TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) {
        break missingId;
      }

      id = R.id.prompt_edittext;
      EditText promptEditText = ViewBindings.findChildViewById(rootView, id);
      if (promptEditText == null) {
        break missingId;
      }

      id = R.id.prompt_edittext_container;
      MaterialCardView promptEditContainer = ViewBindings.findChildViewById(rootView, id);
      if (promptEditContainer == null) {
        break missingId;
      }

      id = R.id.prompt_suggestions_recycler_view;
      // findChildViewById is generic, so its result goes straight into the custom recycler type. A
      // view with this ID but a different class would throw ClassCastException at this assignment.
      PromptSuggestionRecyclerView promptSuggestionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (promptSuggestionsRecyclerView == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View holding these seven descendants can act as the
      // root.
      return new PromptEditBinding(rootView, doneButton, expandableCard, motionLayout, promptTitle,
          promptEditText, promptEditContainer, promptSuggestionsRecyclerView);
    }
    // id still holds the ID of the lookup that returned null, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
