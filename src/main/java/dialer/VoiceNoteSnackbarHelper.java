/*
 * Shows a snackbar about the user's voice notes, with an action that leads to openJalraVik.
 * showVoiceNoteSnackbar shows nothing unless the shared ScamCheckClient session holds voice notes.
 * It then takes the count from the activity's VoiceNoteViewModel, builds the message with
 * formatVoiceNoteCount and wires the action to openJalraVik. That method broadcasts a new-note
 * intent, calls jalraVikShow on the app bindings and dismisses the snackbar.
 */
package dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.dalratia.app.R;
import com.dalratia.app.velmenex.VelmeNexSession;
import com.dalratia.app.velmenex.ScamCheckClient;
import com.dalratia.app.velmenex.impl.CallNoteNotification;
import com.dalratia.app.datastore.VoiceNoteParcelable;
import com.dalratia.app.datastore.VoiceNoteViewModel;
import com.dalratia.dialer.bindings.AppBindingsAccessor;

import java.util.List;

import logging.Logger2;

public class VoiceNoteSnackbarHelper {

    public static String formatVoiceNoteCount(Context context, int count) {
        // Exactly one note uses a fixed string with no number; every other count, including 0,
        // goes through a format template.
        if (count == 1) {
            return context.getString(R.string.setup_a_note);
        } else {
            String template = context.getString(R.string.calling_voice_notes);
            // Fall back to count-dependent templates when the general one is empty
            if (template.isEmpty()) {
                // The fallback template is chosen by the last digits: a last digit of 2 to 4, except
                // 12 to 14, gives _2, otherwise _5. For example, 22 picks _2, while 12, 10 and 7 pick _5.
                return String.format(context.getString(count % 10 >= 2 && count % 10 <= 4 && (count % 100 < 12 || count % 100 > 14) ? R.string.calling_voice_notes_2 : R.string.calling_voice_notes_5), count);
            }
            return String.format(template, count);
        }
    }

    public static int getVoiceNotesCount(Activity activity) {
        try {
            // The activity must be a ViewModelStoreOwner; a failed cast or any other exception is
            // logged and counted as 0.
            VoiceNoteViewModel voiceNoteViewModel =
                    new ViewModelProvider((ViewModelStoreOwner) activity).get(VoiceNoteViewModel.class);
            return voiceNoteViewModel.getNoteCount();
        } catch (Exception e) {
            Logger2.error("Failed to get voice notes count: " + e.getMessage(), e);
            return 0;
        }
    }

    public static void openJalraVik(Activity activity, Snackbar snackbar, View parent) {
        try {
            // The steps run in order inside one try, so a failure in the broadcast or in
            // jalraVikShow leaves the snackbar showing.
            Intent intent = new Intent(CallNoteNotification.ACTION_NEW_NOTE);
            intent.putExtra(CallNoteNotification.EXTRA_NEW_DATA, true);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            AppBindingsAccessor.get(activity).jalraVikShow();

            snackbar.dismiss();

        } catch (Exception e) {
            Logger2.error("Failed to show slide-over sheet: " + e.getMessage(), e);
        }
    }

    public static boolean showVoiceNoteSnackbar(Activity activity,
                                              View rootView,
                                              View viewGroup,
                                              Long snackbarLastShowTime) {
        VelmeNexSession session = ScamCheckClient.getShared().getSession();
        List<VoiceNoteParcelable> voiceNotes = session != null ? session.getVoiceNotes() : null;
        if (voiceNotes == null || voiceNotes.isEmpty()) {
            return false;
        }

        // The count comes from the view model, not from the session list checked above, so the two
        // can differ; a failed lookup gives 0.
        int voiceNotesCount = getVoiceNotesCount(activity);

        String message = formatVoiceNoteCount(activity, voiceNotesCount);

        // The duration is given in milliseconds, so the snackbar stays up for 60 seconds unless
        // the action dismisses it.
        Snackbar snackbar = Snackbar.make(rootView, message, 60000);
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.i_warning_red));
        snackbar.setAction(activity.getString(R.string.i_open_note_btn), v -> {
            openJalraVik(activity, snackbar, v);
        });
        snackbar.show();

        // True means a snackbar was shown; false means there was no session or its voice note list
        // was null or empty.
        return true;
    }
}
