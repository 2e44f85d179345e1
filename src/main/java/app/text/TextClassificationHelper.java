/*
 * Wraps the system text classifier to pick a span in a string, classify it and turn the result
 * into actions for display. An instance holds the classifier and the locales. suggestSelection
 * probes the whole text and then each word start, keeping the best-scored entity, and classify
 * runs the classifier on that span. The static methods build action lists from a result: they
 * relabel date-time actions, build one fallback action below API 28 and swap phone actions for a
 * dial action aimed at the default dialer. The is* predicates look only at the first entity.
 */
package app.text;

import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.view.textclassifier.TextSelection;

import com.dalratia.app.ui.dialer.CardViewDialer;

import app.featureflags.ModeGate;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dalratia.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextClassificationHelper {
  /**
   * Passed to every classifier call; English unless the two-argument constructor is used.
   */
  public LocaleList locales;
  public TextClassifier classifier;

  /**
   * Replaces the local phone intent with one that will launch whatever is the default dialer.
   *
   * <p>See: {@link CardViewDialer#getDefaultDialerPackage(Context)}
   */
  @RequiresApi(api = Build.VERSION_CODES.P)
  public static List<RemoteAction> replacePhoneActions(Context context,
      TextClassification result, List<RemoteAction> actions, String phoneNumber) {
    // Works on a copy, so the caller's list is left unchanged.
    final List<RemoteAction> newActions = new ArrayList<>(actions);

    for (int i = 0; i < newActions.size(); i++) {
      final RemoteAction action = newActions.get(i);

      if (isPhoneMatch(result, action)) {
        String appPackageName = context.getPackageName();
        try {
          final Icon icon = action.getIcon();
          final String iconResPackage;
          // Only resource icons have a package; bitmap and other icon types count as this app's
          // own.
          if (icon.getType() == Icon.TYPE_RESOURCE) {
            iconResPackage = icon.getResPackage();
          } else {
            iconResPackage = null;
          }

          // Only actions whose icon does not come from another package are replaced.
          if (iconResPackage == null || appPackageName.equals(iconResPackage)) {
            final RemoteAction newAction = createDialAction(context, phoneNumber,
                action.getTitle().toString(), action.getContentDescription().toString());
            // With no default dialer the action is dropped, and i steps back so that the element
            // shifted into slot i is still visited.
            if (newAction != null) {
              newActions.set(i, newAction);
            } else {
              newActions.remove(i);
              i--;
            }
          }
        } catch (IllegalStateException ce) {
          ce.printStackTrace();
        }
      }
    }

    return newActions;
  }

  /**
   * Draws the drawable at its intrinsic size into a new ARGB bitmap; that size must be positive,
   * because createBitmap rejects zero or negative dimensions.
   */
  @NonNull public static Bitmap toBitmap(@NonNull Drawable drawable) {
    Bitmap bitmap = Bitmap.createBitmap(
        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * A null result gives an empty list. From API 28 the classifier's own actions are used, with
   * date-time relabelling; below that, at most one fallback action is built from the result.
   */
  public static List<RemoteAction> getActions(Context context, TextClassification result) {
    final List<RemoteAction> actions;

    if (result != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        actions = relabelDatetimeActions(context, result, result.getActions());
      } else {
        actions = new ArrayList<>();
        RemoteAction fallbackAction = createFallbackAction(context, result);
        if (fallbackAction != null) {
          actions.add(fallbackAction);
        }
      }
    } else {
      actions = new ArrayList<>();
    }

    return actions;
  }

  /**
   * result must be non-null, and its own intent wins. Otherwise the first action's PendingIntent
   * is wrapped in an empty Intent under the extra PENDING_INTENT, and with no actions null is
   * returned.
   */
  public static Intent resolveIntent(TextClassification result, List<RemoteAction> actions) {
    Intent intent = result.getIntent();

    if (intent == null && actions != null && actions.size() > 0) {
      intent = new Intent();
      intent.putExtra("PENDING_INTENT", actions.get(0).getActionIntent());
    }

    return intent;
  }

  @RequiresApi(api = 28) public static List<RemoteAction> relabelDatetimeActions(Context context,
      TextClassification result, List<RemoteAction> actions) {
    if (result != null && actions != null && !actions.isEmpty()) {
      // The list is returned untouched unless the first entity is a date-time.
      if (result.getEntityCount() <= 0 || !result.getEntity(0).equalsIgnoreCase(TextClassifier.TYPE_DATE_TIME)) {
        return actions;
      }

      // Copied so that the caller's list is not changed.
      actions = new ArrayList<>(actions);
      for (int i = 0, count = 0; i < actions.size(); i++) {
        final RemoteAction action = actions.get(i);
        count++;

        // count always equals i + 1, so only the first action becomes a reminder and every later
        // one an event; e.g. three actions are labelled reminder, event, event.
        String label = (count == 1)
            ? context.getString(R.string.remote_action_create_reminder)
            : context.getString(R.string.remote_action_create_event);

        // The new label becomes the title and the old title moves to the content description; the
        // icon and intent are kept.
        actions.set(i, new RemoteAction(
            action.getIcon(),
            label,
            action.getTitle().toString(),
            action.getActionIntent()));
      }
    }

    return actions;
  }

  public static LocaleList defaultLocales() {
    return new LocaleList(new Locale("en"));
  }

  /**
   * result must be non-null; both an intent and a label are required, otherwise null is returned.
   */
  public static RemoteAction createFallbackAction(Context context, TextClassification result) {
    if (result.getIntent() != null && result.getLabel() != null) {
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, result.getIntent(),
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      Drawable drawable = result.getIcon();
      Icon icon;

      // Without a result icon, the system help icon is used.
      if (drawable != null) {
        icon = Icon.createWithBitmap(toBitmap(drawable));
      } else {
        icon = Icon.createWithResource(context, android.R.drawable.ic_menu_help);
      }

      return new RemoteAction(icon, result.getLabel(), result.getText(), pendingIntent);
    } else {
      return null;
    }
  }

  /**
   * Returns null when no default dialer package is found, which replacePhoneActions treats as a
   * reason to drop the action.
   */
  public static RemoteAction createDialAction(Context context, String phoneNumber, String localizedTitle,
      String localizedContentDescription) {
    String appPackageName = CardViewDialer.getDefaultDialerPackage(context);
    if (appPackageName != null) {
      Drawable appIcon = CardViewDialer.getAppIcon(context, appPackageName);
      Icon icon = Icon.createWithBitmap(toBitmap(appIcon));

      Intent intent = new Intent(Intent.ACTION_DIAL);
      // The number is URI-encoded, e.g. "+1 555" becomes tel:%2B1%20555.
      intent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      return new RemoteAction(icon, localizedTitle, localizedContentDescription, pendingIntent);
    }

    return null;
  }

  /**
   * True when the first entity is a phone number and the action's title equals the result's label,
   * which ties the action to that entity.
   */
  public static boolean isPhoneMatch(TextClassification result, RemoteAction action) {
    return result.getEntityCount() > 0
        && result.getEntity(0).equalsIgnoreCase(TextClassifier.TYPE_PHONE)
        && action.getTitle().equals(result.getLabel());
  }

  public static boolean isAddress(TextClassification result) {
    // Reports false whenever ModeGate.isOnline() is false, before the result is looked at.
    if (!ModeGate.isOnline()) return false;

    return result != null
        && result.getEntityCount() > 0
        && result.getEntity(0).equalsIgnoreCase(TextClassifier.TYPE_ADDRESS);
  }

  public static boolean isDateTime(TextClassification result) {
    return result != null
        && result.getEntityCount() > 0
        && result.getEntity(0).equalsIgnoreCase(TextClassifier.TYPE_DATE_TIME);
  }

  public TextClassificationHelper(final Context context) {
    this(context, defaultLocales());
  }

  public TextClassificationHelper(Context context, LocaleList locales) {
    this.locales = locales;
    TextClassificationManager tcm
        = (TextClassificationManager) context.getSystemService(Context.TEXT_CLASSIFICATION_SERVICE);
    this.classifier = tcm.getTextClassifier();
  }

  /**
   * Classifies the span chosen by suggestSelection; returns null for null or empty text.
   */
  public TextClassification classify(final String text) {
    TextSelection selection = suggestSelection(text);

    if (selection != null) {
      return classifier.classifyText(text, selection.getSelectionStartIndex(),
          selection.getSelectionEndIndex(), locales);
    } else {
      return null;
    }
  }

  public TextSelection suggestSelection(final String text) {
    // Null and empty text both give null without calling the classifier.
    final int inputLength = text == null ? 0 : text.length();
    if (inputLength == 0) {
      return null;
    }

    TextSelection selection;
    // The suggestion for the whole text is the baseline that word probes must beat.
    selection = classifier.suggestSelection(text, 0, inputLength, locales);

    // Probes each word start, meaning index 0 and each character after a space, with a
    // one-character span the classifier may widen. The bound stops before the last two characters,
    // so text of two characters or fewer gets no probes; e.g. "at 5pm" is probed at 0 and 3.
    for (int i = 0; i < text.length() - 2; i++) {
      if (i == 0 || text.charAt(i - 1) == ' ') {
        TextSelection wordSelection = classifier.suggestSelection(text, i, i + 1, locales);

        // Word suggestions whose first entity is "other" or "dictionary" are ignored.
        if (wordSelection.getEntityCount() > 0 && !wordSelection.getEntity(0).equalsIgnoreCase(TextClassifier.TYPE_OTHER)
            && !wordSelection.getEntity(0).equalsIgnoreCase(TextClassifier.TYPE_DICTIONARY)) {
          // A baseline with no entity is replaced outright by the first useful word suggestion.
          if (selection.getEntityCount() == 0) {
            selection = wordSelection;
            continue;
          }

          float score = selection.getConfidenceScore(selection.getEntity(0));
          float wordScore = wordSelection.getConfidenceScore(wordSelection.getEntity(0));

          // Higher confidence wins; on a tie the longer span wins, e.g. at an equal 0.6, a
          // 4-character word span loses to a 10-character baseline.
          if (wordScore > score) {
            selection = wordSelection;
          } else if (wordScore == score) {
            int wordLength = wordSelection.getSelectionEndIndex() - wordSelection.getSelectionStartIndex();
            int selectionLength = selection.getSelectionEndIndex() - selection.getSelectionStartIndex();

            if (wordLength > selectionLength) {
              selection = wordSelection;
            }
          }
        }
      }
    }

    return selection;
  }
}
