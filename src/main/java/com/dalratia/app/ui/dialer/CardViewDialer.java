package com.dalratia.app.ui.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalratia.app.R;

import analytics.BadgeCounter;
import analytics.CallListManager;
import analytics.ContactList;
import app.dialer.AiTileGating;
import app.dialer.CardStackPageTransformer;
import app.dialer.DialerTileAdapter;
import app.dialer.GridSpacingItemDecoration;
import app.dialer.StackSwipeHint;
import app.ui.binding.DialerContactsBinding;
import dialer.DialerRoleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialer card: a stack of large tiles for the last day's calls and older unread missed calls,
 * and a grid of compact tiles for the frequent contacts. It reads the call log on onResume and
 * again on each call-log change until onPause.
 */
public class CardViewDialer extends CardView {
    public static final int FREQUENT_COLUMNS = 2;

    public final DialerContactsBinding binding;
    public final DialerTileAdapter recentAdapter;
    public final DialerTileAdapter frequentAdapter;
    public final StackSwipeHint swipeHint;
    public final ContentObserver callLogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    public CardViewDialer(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DialerContactsBinding.inflate(LayoutInflater.from(context), this, true);
        // The tiles start calls, messages and the block dialog from the activity.
        Activity activity = DialerRoleHelper.getActivity(context);

        recentAdapter = new DialerTileAdapter(activity, new ArrayList<>(), true);
        ViewPager2 stack = binding.recentContactsList;
        stack.setAdapter(recentAdapter);
        stack.setOffscreenPageLimit(1);
        stack.setPageTransformer(new CardStackPageTransformer());
        swipeHint = new StackSwipeHint(stack);
        stack.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The hint drags the stack too; only the user's own drag counts as a swipe.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING && !swipeHint.isAnimating()) {
                    swipeHint.markSwiped();
                }
            }
        });

        frequentAdapter = new DialerTileAdapter(activity, new ArrayList<>());
        int spacing = getResources().getDimensionPixelSize(R.dimen.dialer_tile_spacing);
        binding.frequentContactsList.setLayoutManager(new GridLayoutManager(context, FREQUENT_COLUMNS));
        binding.frequentContactsList.addItemDecoration(
                new GridSpacingItemDecoration(FREQUENT_COLUMNS, spacing, spacing));
        binding.frequentContactsList.setAdapter(frequentAdapter);

        binding.linearLayoutMoreContacts.setOnClickListener(v -> context.startActivity(
                new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI)));
        binding.linearLayoutPhoneCall.setOnClickListener(v -> context.startActivity(
                new Intent(Intent.ACTION_DIAL)));
    }

    public void onResume() {
        reload();
        getContext().getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, callLogObserver);
        swipeHint.onResume();
    }

    public void onPause() {
        getContext().getContentResolver().unregisterContentObserver(callLogObserver);
    }

    /** Reads the call log again and shows its lists; the missed-call count goes to BadgeCounter. */
    public void reload() {
        CallListManager calls = CallListManager.getInstance();
        calls.reload();

        List<ContactList.ContactEntry> recents = new ArrayList<>(calls.getRecentCalls());
        recents.addAll(calls.getMissedContacts());
        recentAdapter.setItems(recents);
        // Numbers with an unread missed call get a bold subtitle.
        recentAdapter.setMissedNumbers(calls.getMissedNumbers());
        recentAdapter.notifyDataSetChanged();
        int recentVisibility = recents.isEmpty() ? View.GONE : View.VISIBLE;
        binding.recentContactsTextView.setVisibility(recentVisibility);
        binding.recentContactsList.setVisibility(recentVisibility);

        List<ContactList.ContactEntry> frequents =
                AiTileGating.injectAiTiles(getContext(), calls.getFrequentContacts());
        frequentAdapter.setItems(frequents);
        frequentAdapter.notifyDataSetChanged();
        binding.frequentContactsTextView.setVisibility(frequents.isEmpty() ? View.GONE : View.VISIBLE);

        BadgeCounter.setCount(calls.getMissedNumbers().size());
        if (recents.size() > 1) {
            swipeHint.requestHint();
        }
    }

    /** The package of the default phone app, or null when there is none. */
    public static String getDefaultDialerPackage(Context context) {
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        return telecom == null ? null : telecom.getDefaultDialerPackage();
    }

    /** The app's icon, or the system's default icon when the package is not installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }
}
