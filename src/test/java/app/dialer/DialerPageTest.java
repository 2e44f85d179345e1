/*
 * Starts the main dialer screen under Robolectric against a filled call log and drives its dialer
 * page: the tiles it shows, calling and texting from a tile, and blocking a number. Each test gets
 * a fresh activity from showDialerPage. Its call log holds Ann's incoming and outgoing calls, one
 * and three hours old, and Bob's unread missed call, two days old.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.provider.CallLog.Calls;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.dalratia.app.R;
import com.dalratia.app.ui.dialer.CardViewDialer;
import com.dalratia.app.velmenex.impl.VelmeNexService;
import com.dalratia.dialer.app.DialtactsActivity;
import com.dalratia.dialer.lettertile.LetterTileDrawable;

import analytics.BadgeCounter;
import analytics.CallListManager;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialerPageTest {
    static final String ANN = "+16505550100";
    static final String BOB = "+16505550111";
    static final long HOUR = 3_600_000L;

    DialtactsActivity activity;
    CardViewDialer card;

    /** Ann (with a photo) called an hour ago; Bob's missed call two days ago is unread. */
    @Before
    public void showDialerPage() {
        // the main screen binds the call service while it shows; none runs here
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), VelmeNexService.class));
        Providers.install();
        // An 8x8 PNG as Ann's photo gives her tile a bitmap avatar, while Bob, who has none, gets
        // a letter tile.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Providers.annPhoto = png.toByteArray();
        Providers.call(ANN, "Ann", Calls.INCOMING_TYPE, HOUR, true);
        Providers.call(ANN, "Ann", Calls.OUTGOING_TYPE, 3 * HOUR, true);
        Providers.call(BOB, "Bob", Calls.MISSED_TYPE, 48 * HOUR, false);
        // Static state carries over between tests in one process, so the manager's instance and
        // the badge count are cleared before the activity starts.
        CallListManager.instance = null;
        BadgeCounter.count.setValue(null);
        // Robolectric starts no manifest provider: start the one that makes ProcessLifecycleOwner follow the app
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalratia.app.androidx-startup");
        activity = Robolectric.setupActivity(DialtactsActivity.class);
        // Runs the main-looper work posted during start-up, so the lists are bound before the card
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        card = activity.pagerAdapter.dialerPage.cardView;
    }

    RecyclerView.ViewHolder tile(RecyclerView list, int position) {
        // Null when the list has not laid out a view for that position.
        return list.findViewHolderForAdapterPosition(position);
    }

    DialerTileAdapter.TileViewHolder stackTile(int position) {
        // The first child of the recent list is the RecyclerView of stacked recent tiles.
        RecyclerView stack = (RecyclerView) card.binding.recentContactsList.getChildAt(0);
        return (DialerTileAdapter.TileViewHolder) tile(stack, position);
    }

    @Test
    public void pageShowsCallLogContactsAsTiles() {
        // Ann's two calls share one tile, and Bob's missed call is the other.
        assertEquals(2, card.recentAdapter.getItemCount());
        DialerTileAdapter.TileViewHolder ann = stackTile(0);
        assertEquals("Ann", ann.titleView.getText().toString());
        assertTrue(ann.avatarView.getDrawable() instanceof RoundedBitmapDrawable);
        // One icon per logged call: Ann has incoming and outgoing, and Bob has his single missed
        // call.
        assertEquals(2, ann.callTypeIcons.icons.size());
        // Her newest call, one hour old, is incoming.
        assertTrue(ann.subtitleView.getText().toString().startsWith("incoming"));

        DialerTileAdapter.TileViewHolder bob = stackTile(1);
        assertEquals("Bob", bob.titleView.getText().toString());
        LetterTileDrawable letter = (LetterTileDrawable) bob.avatarView.getDrawable();
        assertEquals(Character.valueOf('B'), letter.letter);
        assertEquals(1, bob.callTypeIcons.icons.size());
        // an unread missed call: bold subtitle, and the page counts it
        assertEquals(Typeface.BOLD, bob.subtitleView.getTypeface().getStyle());
        TextView count = activity.pagerAdapter.dialerPage.itemView.findViewById(R.id.item_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1 missed call", count.getText().toString());

        // Ann and Bob are the only numbers in the log.
        assertEquals(2, card.frequentAdapter.getItemCount());
    }

    @Test
    public void tileCallsAndMessageButtonOpensSmsCompose() {
        Application app = RuntimeEnvironment.getApplication();
        // With CALL_PHONE granted, a tile tap places the call through TelecomManager, whose shadow
        // keeps the last outgoing call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DialerTileAdapter.TileViewHolder frequent =
                (DialerTileAdapter.TileViewHolder) tile(card.binding.frequentContactsList, 0);
        // Read from the adapter, so the check holds whichever contact ranks first.
        String number = card.frequentAdapter.getItem(0).getPhoneNumber();
        frequent.tileCard.performClick();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertEquals(number, shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());

        stackTile(0).smsButton.performClick();
        // The SMS button starts an activity rather than sending, so the intent is read from the
        // shadow.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:" + ANN, sms.getDataString());
    }

    @Test
    public void blockAsksThenBlocksTheNumber() {
        // Position 1 is Bob's tile; the first click only asks, and nothing is blocked until the
        // positive button is pressed.
        stackTile(1).blockButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Providers.blocked.isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stores one blocked row with Bob's number as it was given.
        assertEquals(1, Providers.blocked.size());
        assertEquals(BOB, Providers.blocked.get(0).getAsString(BlockedNumbers.COLUMN_ORIGINAL_NUMBER));
    }

    @Test
    public void numbersThatCannotBeBlockedAreRefused() {
        // 911 is refused while blocking is allowed; Bob is refused once the provider reports that
        // blocking is not possible; neither case shows a dialog.
        card.recentAdapter.offerBlockNumber("911", "911");
        Providers.canBlock = false;
        card.recentAdapter.offerBlockNumber(BOB, BOB);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
