/*
 * Keeps a flag telling subclasses whether fragment transactions may be committed.
 * onSaveInstanceState clears it once state is saved, while onCreate, onStart and onResume set it
 * again.
 */
package com.dalratia.incallui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * A base activity class with helper methods for safe fragment transaction.
 */
public abstract class TransactionSafeFragmentActivity extends FragmentActivity {

    private boolean isSafeToCommitTransactions;

    public boolean isSafeToCommitTransactions() {
        return isSafeToCommitTransactions;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isSafeToCommitTransactions = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isSafeToCommitTransactions = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // After state is saved, a normal FragmentManager commit throws IllegalStateException, so
        // the flag drops to false here.
        isSafeToCommitTransactions = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isSafeToCommitTransactions = true;
    }
}
