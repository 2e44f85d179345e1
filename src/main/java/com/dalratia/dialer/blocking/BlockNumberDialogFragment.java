/*
 * show stores the row id, number, country and display text on a new fragment and shows it under a
 * fixed tag. The dialog's positive button then runs blockNumber or unblockNumber. Each writes
 * through the content resolver, stops quietly if nothing changed, tells the callback, and hands
 * showUndo a Runnable that reverses the write.
 */
package com.dalratia.dialer.blocking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.telephony.PhoneNumberUtils;
import android.view.View;

import com.dalratia.app.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Asks before blocking a number (blockId null) or unblocking the blocked-number row blockId, then
 * changes the system's blocked-number list and offers an undo in a snackbar on the parent view.
 */
public class BlockNumberDialogFragment extends DialogFragment {

    /**
     * The tag the dialog is shown under in the fragment manager.
     */
    public static final String BLOCK_DIALOG_FRAGMENT = "BlockNumberDialog";

    /**
     * Told after a change reaches the provider, and again after its undo runs; a null callback is
     * skipped.
     */
    public interface Callback {
        void onFilterNumberSuccess();

        void onUnfilterNumberSuccess();

        void onChangeFilteredNumberUndo();
    }

    /**
     * The blocked-number row id to remove, or null to add number instead.
     */
    public Integer blockId;
    public String number;
    /**
     * Region used to turn number into E.164 when blocking; null skips that column.
     */
    public String countryIso;
    public String displayNumber;
    /**
     * The view in the activity that hosts the undo snackbar; if the activity has no such view, no
     * snackbar shows.
     */
    public int parentViewId;
    public Callback callback;

    public static BlockNumberDialogFragment show(Integer blockId, String number, String countryIso,
            String displayNumber, int parentViewId, FragmentManager fragmentManager, Callback callback) {
        BlockNumberDialogFragment fragment = new BlockNumberDialogFragment();
        fragment.blockId = blockId;
        fragment.number = number;
        fragment.countryIso = countryIso;
        fragment.displayNumber = displayNumber;
        fragment.parentViewId = parentViewId;
        fragment.callback = callback;
        fragment.show(fragmentManager, BLOCK_DIALOG_FRAGMENT);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This one flag picks title, message, button label and action: e.g. blockId 42 gives the
        // unblock title, no message and unblockNumber.
        boolean block = blockId == null;
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(block ? R.string.block_number_confirmation_title
                        : R.string.unblock_number_confirmation_title, displayNumber))
                .setMessage(block ? getString(R.string.block_number_confirmation_message) : null)
                .setPositiveButton(block ? R.string.block_number_ok : R.string.unblock_number_ok,
                        (dialog, which) -> {
                            if (block) {
                                blockNumber();
                            } else {
                                unblockNumber();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public final void blockNumber() {
        ContentResolver resolver = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        // formatNumberToE164 returns null when the number can't be formatted for that country;
        // then only the original-number column is written.
        String e164 = countryIso == null ? null : PhoneNumberUtils.formatNumberToE164(number, countryIso);
        if (e164 != null) {
            values.put(BlockedNumbers.COLUMN_E164_NUMBER, e164);
        }
        // A null URI means nothing was inserted, so there is no callback and no undo.
        Uri row = resolver.insert(BlockedNumbers.CONTENT_URI, values);
        if (row == null) {
            return;
        }
        if (callback != null) {
            callback.onFilterNumberSuccess();
        }
        // The undo deletes exactly the row just inserted, by its URI.
        showUndo(R.string.snackbar_number_blocked, () -> resolver.delete(row, null, null));
    }

    public final void unblockNumber() {
        ContentResolver resolver = getActivity().getContentResolver();
        // Appends the id to the table URI, e.g. id 42 addresses row 42 of the blocked-number
        // table.
        Uri row = ContentUris.withAppendedId(BlockedNumbers.CONTENT_URI, blockId);
        // delete returns the number of rows removed; zero means the row was already gone, so
        // nothing else happens.
        if (resolver.delete(row, null, null) <= 0) {
            return;
        }
        if (callback != null) {
            callback.onUnfilterNumberSuccess();
        }
        // Undo inserts a new row with only the original number, without an E.164 column, so it
        // gets a new id.
        showUndo(R.string.snackbar_number_unblocked, () -> {
            ContentValues values = new ContentValues();
            values.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
            resolver.insert(BlockedNumbers.CONTENT_URI, values);
        });
    }

    /**
     * Shows a long snackbar on the parent view whose Undo action runs undo and then tells the
     * callback.
     */
    public final void showUndo(int messageId, Runnable undo) {
        View parent = getActivity().findViewById(parentViewId);
        if (parent == null) {
            return;
        }
        // Taken now, so the undo reports to the callback set at this moment even if the field
        // changes later.
        Callback undoCallback = callback;
        // The message's format argument is the display number with surrounding whitespace trimmed.
        Snackbar.make(parent, getString(messageId, displayNumber.trim()), Snackbar.LENGTH_LONG)
                .setAction(R.string.block_number_undo, v -> {
                    undo.run();
                    if (undoCallback != null) {
                        undoCallback.onChangeFilteredNumberUndo();
                    }
                })
                .show();
    }
}
