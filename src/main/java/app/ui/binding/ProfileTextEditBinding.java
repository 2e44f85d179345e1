/*
 * Binds the profile_text_edit layout, a LinearLayout root that also fills the linearLayoutTextEdit
 * field. Its children are an EditText, a MaterialCardView, an ImageView, a nested LinearLayout, a
 * ShimmerFrameLayout and a TextView. inflate creates the tree and delegates to bind, which finds
 * the six children by id, takes the root by cast for linearLayoutTextEdit, and constructs the
 * binding. The first child not found stops binding with a NullPointerException that names its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.dalratia.app.R;

public final class ProfileTextEditBinding implements ViewBinding {
  @NonNull public final LinearLayout rootView;

  @NonNull public final EditText editText;

  @NonNull public final MaterialCardView editTextCardView;

  /**
   * Resolved from the id imageViewTapToEdit; in this layout the ids match the field names exactly.
   */
  @NonNull public final ImageView imageViewTapToEdit;

  /**
   * When built by bind, this is the same object as rootView.
   */
  @NonNull public final LinearLayout linearLayoutTextEdit;

  /**
   * A child LinearLayout found by id, unlike linearLayoutTextEdit, which comes from the root cast.
   */
  @NonNull public final LinearLayout linearLayoutViewTapToEdit;

  @NonNull public final ShimmerFrameLayout textShimmer;

  @NonNull public final TextView tvViewTapToEdit;

  /**
   * Stores the arguments unchanged. The constructor does not check for null, nor that rootView and
   * linearLayoutTextEdit are the same object.
   */
  public ProfileTextEditBinding(@NonNull LinearLayout rootView, @NonNull EditText editText,
      @NonNull MaterialCardView editTextCardView, @NonNull ImageView imageViewTapToEdit,
      @NonNull LinearLayout linearLayoutTextEdit,
      @NonNull LinearLayout linearLayoutViewTapToEdit,
      @NonNull ShimmerFrameLayout textShimmer, @NonNull TextView tvViewTapToEdit) {
    this.rootView = rootView;
    this.editText = editText;
    this.editTextCardView = editTextCardView;
    this.imageViewTapToEdit = imageViewTapToEdit;
    this.linearLayoutTextEdit = linearLayoutTextEdit;
    this.linearLayoutViewTapToEdit = linearLayoutViewTapToEdit;
    this.textShimmer = textShimmer;
    this.tvViewTapToEdit = tvViewTapToEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileTextEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileTextEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent here. Attachment is done by the addView call, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.profile_text_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileTextEditBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and a break leaves id at the failing lookup. With
    // tvViewTapToEdit absent, the five earlier views are found and the message names
    // tvViewTapToEdit.
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.editTextCardView;
      MaterialCardView editTextCardView = ViewBindings.findChildViewById(rootView, id);
      if (editTextCardView == null) {
        break missingId;
      }

      id = R.id.imageViewTapToEdit;
      ImageView imageViewTapToEdit = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTapToEdit == null) {
        break missingId;
      }

      // The root is this layout, so it is taken by cast rather than lookup. A root that is not a
      // LinearLayout fails here with ClassCastException, before the remaining three lookups.
      LinearLayout linearLayoutTextEdit = (LinearLayout) rootView;

      id = R.id.linearLayoutViewTapToEdit;
      LinearLayout linearLayoutViewTapToEdit = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutViewTapToEdit == null) {
        break missingId;
      }

      id = R.id.textShimmer;
      ShimmerFrameLayout textShimmer = ViewBindings.findChildViewById(rootView, id);
      if (textShimmer == null) {
        break missingId;
      }

      id = R.id.tvViewTapToEdit;
      TextView tvViewTapToEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvViewTapToEdit == null) {
        break missingId;
      }

      return new ProfileTextEditBinding((LinearLayout) rootView, editText, editTextCardView,
          imageViewTapToEdit, linearLayoutTextEdit, linearLayoutViewTapToEdit, textShimmer,
          tvViewTapToEdit);
    }
    // The name from getResourceName is package-qualified, in type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
