/*
 * Checks the main screen under Robolectric. Before each test the call service is declared
 * unbindable, so binding to it returns false instead of starting it. One test reads the pager's
 * page count and start page, changes pages, and reads the indicator's private position by
 * reflection. The other starts the activity with the prompt extra and clicks the dialog button to
 * check that a role request is launched.
 */
package com.dalratia.dialer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalratia.app.R;
import com.dalratia.app.ui.VerticalIconIndicatorView;
import com.dalratia.app.velmenex.impl.VelmeNexService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DialtactsActivityTest {

    @Before
    public void noCallService() {
        // the main screen binds the call service while it shows; none runs here
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VelmeNexService.class));
    }

    @Test
    public void showsThreePagesAndIndicatorFollowsPageChange() throws Exception {
        DialtactsActivity activity = Robolectric.setupActivity(DialtactsActivity.class);
        // Runs posted main-looper work so the pager has settled on its start page.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter<?> adapter = activity.binding.viewPagerMain.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Opens on the last of the three pages, index 2.
        assertEquals(2, activity.binding.viewPagerMain.getCurrentItem());

        // false skips the smooth scroll so the change is immediate; the idle below delivers the
        // page callback to the indicator.
        activity.binding.viewPagerMain.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // currentPosition is private, so reflection is the only way to read it.
        Field current = VerticalIconIndicatorView.class.getDeclaredField("currentPosition");
        current.setAccessible(true);
        assertEquals(0, current.getInt(activity.binding.verticalIconIndicator));
    }

    @Test
    public void promptExtraAsksForDialerRole() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialtactsActivity.class)
                .putExtra("EXTRA_PROMPT_DEFAULT_DIALER", true);
        DialtactsActivity activity = Robolectric.buildActivity(DialtactsActivity.class, intent).setup().get();
        // The extra makes setup show this dialog, so it is the latest one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_default_dialer_button).performClick();
        // The click should launch the role request as the next started activity.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
