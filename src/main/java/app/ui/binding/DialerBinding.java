/*
 * Binds the dialer layout, a ConstraintLayout root that contains a dialer card, header text, a row
 * layout and a swipe education view. The inflate overloads build the tree and defer to bind, which
 * resolves each child by id and throws naming the first one missing. rootView and dialerLayout
 * hold the same ConstraintLayout, because bind casts the root once and passes it for both.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalratia.app.ui.SwipeEducationView;
import com.dalratia.app.ui.dialer.CardViewDialer;

/**
 * ViewBinding for the dialer layout.
 */
public final class DialerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardViewDialer dialerCard;

  @NonNull
  public final TextView dialerHeaderText;

  @NonNull
  public final LinearLayout dialerRow;

  @NonNull
  public final ConstraintLayout dialerLayout;

  @NonNull
  public final SwipeEducationView swipeEducation;

  /**
   * Parameter names differ from the fields they fill: cardViewDialer2 becomes dialerCard,
   * linearLayout2 becomes dialerRow and linearLayoutDialer becomes dialerLayout.
   */
  public DialerBinding(@NonNull ConstraintLayout rootView, @NonNull CardViewDialer cardViewDialer2,
      @NonNull TextView dialerHeaderText, @NonNull LinearLayout linearLayout2,
      @NonNull ConstraintLayout linearLayoutDialer, @NonNull SwipeEducationView swipeEducationView) {
    this.rootView = rootView;
    this.dialerCard = cardViewDialer2;
    this.dialerHeaderText = dialerHeaderText;
    this.dialerRow = linearLayout2;
    this.dialerLayout = linearLayoutDialer;
    this.swipeEducation = swipeEducationView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that root is the layout's own ConstraintLayout; attachment, when
    // requested, follows explicitly and requires a non-null parent.
    View root = inflater.inflate(2131558514, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in the order card, header, row, then swipe view. A missing header, for example,
    // exits with id at the header's value and the card reference already found is discarded.
    missingId: {
      id = 2131362044;
      CardViewDialer cardViewDialer2 = ViewBindings.findChildViewById(rootView, id);
      if (cardViewDialer2 == null) {
        break missingId;
      }

      id = 2131362200;
      TextView dialerHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (dialerHeaderText == null) {
        break missingId;
      }

      id = 2131362532;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // The root is cast here, after three lookups, so a missing card, header or row is reported
      // before a wrong root type would raise ClassCastException.
      ConstraintLayout linearLayoutDialer = (ConstraintLayout) rootView;

      id = 2131363085;
      SwipeEducationView swipeEducationView = ViewBindings.findChildViewById(rootView, id);
      if (swipeEducationView == null) {
        break missingId;
      }

      // All four children were found; the cast root fills both rootView and dialerLayout.
      return new DialerBinding((ConstraintLayout) rootView, cardViewDialer2, dialerHeaderText,
          linearLayout2, linearLayoutDialer, swipeEducationView);
    }
    // getResourceName converts the id into a readable name for the message; the exception thrown
    // is a NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
