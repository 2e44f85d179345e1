package com.dalratia.dialer.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.datastore.VoiceNoteViewModel;
import com.dalratia.app.ui.contentcard.ContentCardViewHolder;
import com.dalratia.app.velmenex.ScamCheckClient;
import com.dalratia.app.velmenex.impl.CallNoteNotification;

import app.ui.binding.MainPagerBinding;
import app.voicenote.MainPagerAdapter;
import app.voicenote.VoiceNoteList;
import com.dalratia.app.R;
import com.dalratia.dialer.bindings.AppBindings;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import dialer.DialerPermissionRequester;
import dialer.VoiceNoteSnackbarHelper;

/**
 * The main screen: a vertical-indicator pager of the notes, settings and dialer pages. Started by
 * the launcher with EXTRA_PROMPT_DEFAULT_DIALER when the app is not the default dialer, which
 * prompts for the dialer role and the phone permissions.
 */
public class DialtactsActivity extends AppCompatActivity {

    public static final String EXTRA_PROMPT_DEFAULT_DIALER = "EXTRA_PROMPT_DEFAULT_DIALER";

    public MainPagerBinding binding;
    public MainPagerAdapter pagerAdapter;
    public DialerPermissionRequester dialerPermissionRequester;
    public VoiceNoteViewModel voiceNoteViewModel;
    /** The note a note notification handed over, opened once the notes page lists it; -1 for none. */
    public long noteToOpen = -1;
    /** Waits for the notes list to change while the handed note is not in it yet. */
    public RecyclerView.AdapterDataObserver handedNoteObserver;
    /** When the call's voice-note snackbar last showed; null before it first does. */
    public Long snackbarLastShowTime;
    /** The snackbar's Open (CallNoteNotification.ACTION_NEW_NOTE): its note, else the notes page. */
    public final BroadcastReceiver newNoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (openNoteFrom(intent)) {
                openHandedNote();
            } else {
                binding.viewPagerMain.setCurrentItem(pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_LEADING), false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        pagerAdapter = new MainPagerAdapter();
        ViewPager2 pager = binding.viewPagerMain;
        // The notes page lists the saved notes; an edit is saved back, an opened note selected, and
        // the pager holds still while a card is expanded.
        voiceNoteViewModel = new ViewModelProvider(this).get(VoiceNoteViewModel.class);
        pagerAdapter.notesCallbacks = new ContentCardViewHolder.ContentCardCallbacks() {
            @Override
            public void onExpansionChanged(boolean expanded) {
                pager.setUserInputEnabled(!expanded);
            }

            @Override
            public void onNoteChanged(VoiceNote voiceNote) {
                voiceNoteViewModel.saveNote(voiceNote);
            }

            @Override
            public void onNoteOpened(VoiceNote voiceNote) {
                voiceNoteViewModel.setSelectedId(voiceNote.creationTime);
            }

            @Override
            public void onNoteDeleted(VoiceNote voiceNote) {
                voiceNoteViewModel.deleteNote(voiceNote);
            }
        };
        voiceNoteViewModel.getNotes().observe(this, this::onNotesChanged);
        pager.setAdapter(pagerAdapter);
        // The dialer page comes first on screen: this is the app's phone (DIAL) activity.
        int dialerPage = pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_TRAILING);
        pager.setCurrentItem(dialerPage, false);
        binding.verticalIconIndicator.setupWithViewPager(pager);
        // The slide-over sheet, pulled in by a drag from the left edge.
        AppBindingsAccessor.get(this).setupJalraVik(this, binding.getRoot(),
                ContextCompat.getColor(this, R.color.slide_over_sheet));

        openNoteFrom(getIntent());
        LocalBroadcastManager.getInstance(this).registerReceiver(newNoteReceiver,
                new IntentFilter(CallNoteNotification.ACTION_NEW_NOTE));

        // The settings page offers a shortcut back to the dialer page (hidden on the others).
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                boolean onSettings = pagerAdapter.getItemViewType(position) == MainPagerAdapter.VIEW_TYPE_MIDDLE;
                binding.settingsToDialerButton.setVisibility(onSettings ? View.VISIBLE : View.GONE);
            }
        });
        binding.settingsToDialerButton.setOnClickListener(v -> pager.setCurrentItem(dialerPage));

        dialerPermissionRequester = new DialerPermissionRequester(this);
        if (getIntent().getBooleanExtra(EXTRA_PROMPT_DEFAULT_DIALER, false)) {
            dialerPermissionRequester.showPermissionDialog();
        }
    }

    /**
     * A note notification (CallNoteNotification.EXTRA_NEW_DATA) opens its note on the notes page;
     * false when the intent hands none.
     */
    public boolean openNoteFrom(Intent intent) {
        VoiceNote handedNote = CallNoteNotification.getNewDataFromIntent(intent);
        if (handedNote == null) {
            return false;
        }
        noteToOpen = handedNote.creationTime;
        voiceNoteViewModel.setSelectedId(noteToOpen);
        binding.viewPagerMain.setCurrentItem(pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_LEADING), false);
        return true;
    }

    public void onNotesChanged(java.util.List<VoiceNote> notes) {
        pagerAdapter.setVoiceNotes(notes);
        openHandedNote();
    }

    /**
     * Expands the handed note once the notes page lists it. The pager makes the page on its next
     * layout, and the page's list takes new notes after a diff on a background thread: until then
     * this waits for the list to change.
     */
    public void openHandedNote() {
        if (noteToOpen == -1) {
            return;
        }
        ContentCardViewHolder page = pagerAdapter.notesPage;
        if (page == null) {
            binding.viewPagerMain.post(this::openHandedNote);
            return;
        }
        if (VoiceNoteList.findNoteIndexById(page.list.getCurrentList(), noteToOpen) < 0) {
            if (handedNoteObserver != null) {
                return;
            }
            handedNoteObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    listChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    listChanged();
                }

                void listChanged() {
                    page.list.adapter.unregisterAdapterDataObserver(this);
                    handedNoteObserver = null;
                    openHandedNote();
                }
            };
            page.list.adapter.registerAdapterDataObserver(handedNoteObserver);
            return;
        }
        page.scrollToExpandedItem(noteToOpen, false);
        noteToOpen = -1;
    }

    /**
     * The call service's session (with the call's voice notes) is the shared client's only while it
     * is bound: bound while this screen shows, the snackbar offers the notes once it is.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ScamCheckClient client = ScamCheckClient.getInstance();
        client.setOnBound(this::showVoiceNoteSnackbar);
        client.bindService();
    }

    @Override
    protected void onStop() {
        ScamCheckClient client = ScamCheckClient.getInstance();
        client.setOnBound(null);
        // the in-call screen's binding (its events are set) stays for the call
        if (client.getEvents() == null) {
            client.unbindService();
        }
        super.onStop();
    }

    public void showVoiceNoteSnackbar() {
        if (VoiceNoteSnackbarHelper.showVoiceNoteSnackbar(this, binding.getRoot(), binding.viewPagerMain, snackbarLastShowTime)) {
            snackbarLastShowTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBindingsAccessor.get(this).jalraVikHandleOnResume();
        if (ScamCheckClient.getInstance().getService() != null) {
            showVoiceNoteSnackbar();
        }
        // The dialer page is bound once the pager lays out; from then on it follows the activity.
        if (pagerAdapter.dialerPage != null) {
            pagerAdapter.dialerPage.cardView.onResume();
        }
        // Back from the system settings a tile opened: the tiles and suggestions follow what changed.
        if (pagerAdapter.settingsPage != null) {
            pagerAdapter.settingsPage.refreshAccessibilityState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter.dialerPage != null) {
            pagerAdapter.dialerPage.cardView.onPause();
        }
    }

    /** Back closes the slide-over sheet first (the sheet's window forwards Back here). */
    @Override
    public void onBackPressed() {
        AppBindings bindings = AppBindingsAccessor.get(this);
        if (bindings.isJalraVikShown()) {
            bindings.jalraVikHide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newNoteReceiver);
        AppBindingsAccessor.get(this).jalraVikDetachFromWindow(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dialerPermissionRequester.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dialerPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
