package com.dalratia.app.ui.jalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalratia.app.AppBindingsImpl;
import com.dalratia.dialer.app.DialtactsActivity;
import com.dalratia.dialer.bindings.AppBindings;
import com.dalratia.dialer.bindings.AppBindingsAccessor;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dialer.VoiceNoteSnackbarHelper;

/** The slide-over sheet on the main screen, driven as a user does: edge drags, Back, the snackbar's Open. */
@RunWith(RobolectricTestRunner.class)
public class SlideOverSheetTest {

    private DialtactsActivity activity;
    private AppBindings bindings;
    private JalraVikEffectsWindow window;
    private long downTime;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DialtactsActivity.class).setup().get();
        idle(Duration.ZERO);
        bindings = AppBindingsAccessor.get(activity);
        window = ((AppBindingsImpl) bindings).jalraVik.window;
    }

    @Test
    public void edgeDragPullsSheetWithDimmingAndScaleAndOpensPastThreshold() {
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 200);

        float progress = window.progress;
        assertTrue("progress " + progress, progress > 0.3f && progress < 1f);
        assertTrue(window.isAttached());
        assertEquals(View.VISIBLE, window.binding.getRoot().getVisibility());
        assertEquals(View.VISIBLE, window.binding.backgroundEffectsContainer.getVisibility());
        assertEquals(progress, window.binding.dimmingOverlay.getAlpha(), 0.001f);
        assertEquals(1f - 0.1f * progress, window.binding.unblurredBackground.getScaleX(), 0.001f);
        assertTrue(window.binding.sheetContainer.getTranslationX() < 0);
        assertNotNull(window.binding.unblurredBackground.getDrawable());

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
        idle(Duration.ZERO);

        touch(sheet, MotionEvent.ACTION_DOWN, 300);
        touch(sheet, MotionEvent.ACTION_MOVE, 270);
        touch(sheet, MotionEvent.ACTION_UP, 270);
        idle(Duration.ofSeconds(2));
        assertTrue(bindings.isJalraVikShown());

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
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(Duration.ofSeconds(2));

        assertFalse(bindings.isJalraVikShown());
        assertEquals(View.GONE, sheet.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void snackbarOpenActionShowsSheet() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("newNoteFromCallNotification"));
        Snackbar snackbar = Snackbar.make(activity.binding.getRoot(), "2 voice notes", 60000);
        snackbar.show();
        idle(Duration.ZERO);

        VoiceNoteSnackbarHelper.openJalraVik(activity, snackbar, activity.binding.getRoot());
        idle(Duration.ofSeconds(2));

        assertTrue(bindings.isJalraVikShown());
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("KEY_NEW_DATA", false));
        assertFalse(snackbar.isShownOrQueued());
    }

    @Test
    public void secondSetupReplacesEdgeViewAndWindow() {
        window.attachWindow();
        int children = activity.binding.getRoot().getChildCount();

        bindings.setupJalraVik(activity, activity.binding.getRoot(), 0);

        assertEquals(children, activity.binding.getRoot().getChildCount());
        assertFalse(window.isAttached());
    }

    private void touch(int action, float x) {
        touch(activity.getWindow().getDecorView(), action, x);
    }

    private void touch(View target, int action, float x) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, 200, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
