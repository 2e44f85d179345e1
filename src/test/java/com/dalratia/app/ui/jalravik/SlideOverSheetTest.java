/*
 * Robolectric tests that drive the main screen's slide-over sheet through real touch and key
 * dispatch and check its progress, dimming, background scale and shown state. setUp creates the
 * call service and routes the activity's binding to that instance. It then clears the static
 * database and repository instances, builds DialtactsActivity and takes the sheet's window from
 * the app bindings. Every gesture goes through the touch helpers, which share one down time per
 * gesture. After each release or key, idle moves the main looper's clock forward so settle
 * animations finish before the asserts. tearDown destroys the service created in setUp.
 */
package com.dalratia.app.ui.jalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalratia.app.AppBindingsImpl;
import com.dalratia.app.datastore.RepositoryProvider;
import com.dalratia.app.datastore.VoiceNote;
import com.dalratia.app.datastore.VoiceNoteRoomDatabase;
import com.dalratia.app.velmenex.IVelmeNexService;
import com.dalratia.app.velmenex.ScamCheckClient;
import com.dalratia.app.velmenex.impl.VelmeNexService;
import com.dalratia.dialer.app.DialtactsActivity;
import com.dalratia.dialer.bindings.AppBindings;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import com.dalratia.incallui.InCallScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.voicenote.MainPagerAdapter;

/** The slide-over sheet on the main screen, driven as a user does: edge drags, Back, the snackbar's Open. */
@RunWith(RobolectricTestRunner.class)
public class SlideOverSheetTest {

    private ActivityController<DialtactsActivity> controller;
    private DialtactsActivity activity;
    private AppBindings bindings;
    private JalraVikEffectsWindow window;
    /**
     * Set only on ACTION_DOWN and reused by the MOVE and UP events that follow, so every event of
     * one gesture carries the same down time, as a MotionEvent sequence must.
     */
    private long downTime;
    private ServiceController<VelmeNexService> callService;

    @Before
    public void setUp() {
        // the main screen binds the call service (the real one) while it shows
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before the activity so that its binder already exists when the
        // main screen binds.
        callService = Robolectric.buildService(VelmeNexService.class).create();
        ScamCheckClient.getInstance().setContext(app);
        // an earlier test's main screen may have left it bound; as on a device, unbinding calls back nothing
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The flag above is set first, so this unbind runs no onServiceDisconnected callback into
        // the fresh test.
        ScamCheckClient.getInstance().unbindService();
        // Any bind to the VelmeNexService component now receives this instance's binder, so the
        // activity talks to the service that tearDown destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VelmeNexService.class),
                callService.get().onBind(null));
        // Cleared before the activity is built, so it cannot pick up a database or repository left
        // by an earlier test.
        VoiceNoteRoomDatabase.instance = null;
        RepositoryProvider.repository = null;
        controller = Robolectric.buildActivity(DialtactsActivity.class).setup();
        activity = controller.get();
        // Runs the tasks the activity posted during setup without moving the clock.
        idle(Duration.ZERO);
        bindings = AppBindingsAccessor.get(activity);
        // The cast is needed because the jalraVik field lives on the implementation, not on the
        // AppBindings interface.
        window = ((AppBindingsImpl) bindings).jalraVik.window;
    }

    @After
    public void tearDown() {
        callService.destroy();
    }

    @Test
    public void edgeDragPullsSheetWithDimmingAndScaleAndOpensPastThreshold() {
        // The drag starts 5 px from the left edge, where the edge view catches it. Moving to x=200
        // is far enough to pass the open threshold but not to reach full progress.
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 200);

        float progress = window.progress;
        assertTrue("progress " + progress, progress > 0.3f && progress < 1f);
        assertTrue(window.isAttached());
        assertEquals(View.VISIBLE, window.binding.getRoot().getVisibility());
        assertEquals(View.VISIBLE, window.binding.backgroundEffectsContainer.getVisibility());
        // The dimming alpha equals the progress, and the background scales to 1 - 0.1 × progress.
        // For example, progress 0.5 gives alpha 0.5 and scale 0.95.
        assertEquals(progress, window.binding.dimmingOverlay.getAlpha(), 0.001f);
        assertEquals(1f - 0.1f * progress, window.binding.unblurredBackground.getScaleX(), 0.001f);
        assertTrue(window.binding.sheetContainer.getTranslationX() < 0);
        assertNotNull(window.binding.unblurredBackground.getDrawable());

        // Lifting the finger past the threshold lets the sheet settle open. Two seconds of idle
        // time let that animation end at translation 0, alpha 1 and scale 0.9.
        touch(MotionEvent.ACTION_UP, 200);
        idle(Duration.ofSeconds(2));
        assertTrue(bindings.isJalraVikShown());
        assertEquals(0f, window.binding.sheetContainer.getTranslationX(), 0.001f);
        assertEquals(1f, window.binding.dimmingOverlay.getAlpha(), 0.001f);
        assertEquals(0.9f, window.binding.unblurredBackground.getScaleX(), 0.001f);
    }

    @Test
    public void edgeDragShortOfThresholdFallsBack() {
        touch(MotionEvent.ACTION_DOWN, 5);
        // A drag to x=60 moves the sheet (progress > 0) but stays short of the threshold. On
        // release the sheet animates back to progress 0 and its root goes GONE.
        touch(MotionEvent.ACTION_MOVE, 60);
        assertTrue(window.progress > 0f);
        touch(MotionEvent.ACTION_UP, 60);
        idle(Duration.ofSeconds(2));

        assertFalse(bindings.isJalraVikShown());
        assertEquals(0f, window.progress, 0.001f);
        assertEquals(View.GONE, window.binding.getRoot().getVisibility());
    }

    @Test
    public void dragOnOpenSheetClosesItOnlyPastOneFifth() {
        bindings.jalraVikShowWoAnimation();
        View sheet = window.binding.getRoot();
        // Lays out the instantly shown sheet before touches are sent to it.
        idle(Duration.ZERO);

        // A 30 px leftward drag on the open sheet is released without closing it.
        touch(sheet, MotionEvent.ACTION_DOWN, 300);
        touch(sheet, MotionEvent.ACTION_MOVE, 270);
        touch(sheet, MotionEvent.ACTION_UP, 270);
        idle(Duration.ofSeconds(2));
        assertTrue(bindings.isJalraVikShown());

        // A 150 px leftward drag closes the sheet.
        touch(sheet, MotionEvent.ACTION_DOWN, 300);
        touch(sheet, MotionEvent.ACTION_MOVE, 150);
        touch(sheet, MotionEvent.ACTION_UP, 150);
        idle(Duration.ofSeconds(2));
        assertFalse(bindings.isJalraVikShown());
    }

    @Test
    public void backInTheSheetClosesItAndKeepsTheActivity() {
        bindings.jalraVikShowWoAnimation();
        assertTrue(bindings.isJalraVikShown());

        View sheet = window.binding.getRoot();
        // Back is sent as a down/up pair to the sheet's root view rather than to the activity. The
        // activity must still not be finishing afterwards.
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(Duration.ofSeconds(2));

        assertFalse(bindings.isJalraVikShown());
        assertEquals(View.GONE, sheet.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** Back from a call that made a voice note, the main screen's snackbar counts the notes; Open shows them. */
    @Test
    public void afterACallWithAVoiceNoteTheSnackbarsOpenShowsTheNotesPageAndTheSheet() throws Exception {
        // The main screen is put in the background before the call makes its note, so the snackbar
        // can only appear on the later resume.
        controller.pause().stop();
        // the note's card has no audio file: a device's unprepared player reports 0 ms, Robolectric's needs a length
        DataSource none = DataSource.toDataSource("none");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
        long now = System.currentTimeMillis();
        // Recording goes through the service's AIDL interface, obtained from its binder the way a
        // client would. The note itself is then published directly on the service.
        IVelmeNexService.Stub.asInterface(callService.get().onBind(null)).startRecording("+15550123", now);
        callService.get().publishVoiceNote(new VoiceNote("+15550123", now, null, now + 1, now, "Call Ann back", null, null, "Ann"));
        // Polls for at most 500 × 10 ms, about 5 s, until the repository holds the note; the loop
        // stops as soon as the snapshot is non-empty.
        for (int i = 0; i < 500 && RepositoryProvider.getRepository().getNotesSnapshot().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // While the activity is stopped, the snackbar text must not be on screen.
        assertFalse(InCallScreenTest.shows(activity.getWindow().getDecorView(), "1 voice note from your call"));

        controller.start().resume();
        idle(Duration.ZERO);
        assertTrue(InCallScreenTest.shows(activity.getWindow().getDecorView(), "1 voice note from your call"));
        // Clicks the Material snackbar's action button, the Open action.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(Duration.ofSeconds(2));

        assertTrue(bindings.isJalraVikShown());
        // The pager must land on the position its adapter gives for VIEW_TYPE_LEADING.
        assertEquals(activity.pagerAdapter.positionOf(MainPagerAdapter.VIEW_TYPE_LEADING),
                activity.binding.viewPagerMain.getCurrentItem());
    }


    @Test
    public void secondSetupReplacesEdgeViewAndWindow() {
        // The window is attached first, so the second setup has an attached window that it must
        // detach.
        window.attachWindow();
        int children = activity.binding.getRoot().getChildCount();

        bindings.setupJalraVik(activity, activity.binding.getRoot(), 0);

        // An unchanged child count shows that the new edge view replaced the old one instead of
        // being added beside it.
        assertEquals(children, activity.binding.getRoot().getChildCount());
        assertFalse(window.isAttached());
    }

    private void touch(int action, float x) {
        // The plain touch goes to the decor view, so the activity's own dispatch, including the
        // edge view, sees it.
        touch(activity.getWindow().getDecorView(), action, x);
    }

    private void touch(View target, int action, float x) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // The event uses a fixed y of 200 and no meta state; only x varies between the events of a
        // gesture.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, 200, 0);
        target.dispatchTouchEvent(event);
        // Dispatch runs synchronously, so the event can go back to the pool right after.
        event.recycle();
    }

    private static void idle(Duration duration) {
        // idleFor moves the clock and runs every task due by then. The idle that follows runs
        // anything those tasks posted for the new current time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
