package app.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratia.app.R;
import com.dalratia.app.ui.dialer.CallTypeIconsView;
import com.dalratia.dialer.blocking.BlockNumberDialogFragment;
import com.dalratia.dialer.blocking.FilteredNumbersUtil;
import com.dalratia.dialer.util.CallUtil;

import androidx.core.content.ContextCompat;

import androidx.annotation.NonNull;

import analytics.CallLogFormatter;
import analytics.ContactList;

import dialer.ColorResolver;

import java.util.List;

/**
 * RecyclerView adapter for the contact tiles of the dialer tab.
 *
 * Two presentation modes are supported:
 *  • normal  – a simple tile showing the contact's name and avatar;
 *              clicking anywhere places a call immediately.
 *  • large   – a taller tile that reveals explicit call, SMS and block buttons.
 */
public class DialerTileAdapter extends RecyclerView.Adapter<DialerTileAdapter.TileViewHolder> {

    /**
     * Standard view type – tapping the tile places a call.
     */
    public static final int TYPE_NORMAL = 0;

    /**
     * Large view type – taller tile with dedicated call, SMS and block buttons.
     */
    public static final int TYPE_LARGE = 1;

    // ──────────────────────────────────────────────────────────────────────
    // Data
    // ──────────────────────────────────────────────────────────────────────

    public List<ContactList.ContactEntry> items;

    /** Caller-supplied context used to start call/SMS intents. */
    public final Context context;

    /** Binds the contact avatar into the tile's image view. */
    public final ContactPhotoLoader tileBinder;

    /** Provides haptic feedback when the user taps a tile action. */
    public final Vibrator vibrator;

    /** Resolves the recent call-type icon(s) and label to show on large tiles. */
    public final CallLogFormatter callTypeResolver;

    /**
     * When {@code true} the adapter inflates {@link #TYPE_LARGE} tiles instead of
     * the compact {@link #TYPE_NORMAL} ones.  Set via {@link #DialerTileAdapter(Activity,java.util.List,boolean)}.
     */
    public boolean largeTiles = false;

    /** Normalised phone numbers whose subtitle is shown in bold. */
    public java.util.Set<String> missedNumbers = java.util.Collections.emptySet();

    /**
     * A null set is stored as an empty set, so onBindViewHolder can call contains without a null
     * check. Nothing is rebound here; tiles pick up the new set only on their next bind.
     */
    public void setMissedNumbers(java.util.Set<String> numbers) {
        this.missedNumbers = numbers != null ? numbers : java.util.Collections.emptySet();
    }

    /**
     * Without the flag, largeTiles keeps its default false and every tile uses the compact layout.
     * The activity is kept as the context that sendSms and offerBlockNumber check for.
     */
    public DialerTileAdapter(Activity activity, List<ContactList.ContactEntry> items) {
        this.context = activity;
        this.items   = items;
        this.tileBinder = new ContactPhotoLoader(activity);
        this.vibrator    = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        this.callTypeResolver = new CallLogFormatter(activity);
    }

    /**
     * Constructor that lets the caller choose between normal and large tile layouts.
     *
     * @param activity  host activity used to resolve resources and services
     * @param items     contact list to display
     * @param large     {@code true} → use {@link #TYPE_LARGE}; {@code false} → use {@link #TYPE_NORMAL}
     */
    public DialerTileAdapter(Activity activity, List<ContactList.ContactEntry> items, boolean large) {
        this.context = activity;
        this.items   = items;
        this.tileBinder = new ContactPhotoLoader(activity);
        this.vibrator    = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        this.callTypeResolver = new CallLogFormatter(activity);
        this.largeTiles  = large;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the adapter-wide flag, never on the item, so every tile of one
        // adapter shares one layout.
        return largeTiles ? TYPE_LARGE : TYPE_NORMAL;
    }

    /**
     * Holds references to the sub-views inside a single dialer tile so they can be updated
     * without calling findViewById on every bind.  Fields that are absent in the normal tile
     * layout (e.g. {@link #callButton} on {@link #TYPE_NORMAL} tiles) are left null and
     * guarded by null checks in {@link #onBindViewHolder(TileViewHolder, int)}.
     */
    public static class TileViewHolder extends RecyclerView.ViewHolder {
        /** Displays the contact's display name. */
        public TextView  titleView;
        /** Contact avatar image. */
        public ImageView avatarView;
        /** The root card the user taps; accessibility description is set here. */
        public CardView  tileCard;

        // Large-tile-specific views (null in normal tile layout)
        /** Explicit call action button shown only in large tiles. */
        public CardView  callButton;
        /** Explicit SMS action button shown only in large tiles. */
        public CardView  smsButton;
        /** Extra icon slot; not bound by this adapter. */
        public ImageView extraIcon;
        /** Opens the block-number dialog for the contact. */
        public CardView  blockButton;
        /** Shows the recent call label when available. */
        public TextView  subtitleView;
        /** Icon row showing the recent call type icons. */
        public CallTypeIconsView callTypeIcons;

        public TileViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView  = itemView.findViewById(R.id.contactName);
            avatarView = itemView.findViewById(R.id.contactProfileImage);
            tileCard   = itemView.findViewById(R.id.contactTileCard);
            // These views only exist in large tiles — findViewById returns null on normal tiles,
            // and the null guards in onBindViewHolder prevent crashes when the normal tile is inflated.
            callButton  = itemView.findViewById(R.id.card_call);
            smsButton   = itemView.findViewById(R.id.card_sms);
            extraIcon   = itemView.findViewById(R.id.card_extra_icon);
            blockButton = itemView.findViewById(R.id.card_block);
            // Subtitle is only present in large tiles
            subtitleView = itemView.findViewById(R.id.contactCallType);
            // Call type icons only exist in large tiles
            callTypeIcons = itemView.findViewById(R.id.callTypeIcons);
        }
    }

    /**
     * Returns null instead of throwing when the list is null or the position is outside 0..size-1.
     */
    public ContactList.ContactEntry getItem(int position) {
        if (items == null) return null;
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Click handlers
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Places a call to the contact when the call action button is tapped.
     *
     * @param item contact entry whose phone number will be dialled
     */
    public final void onCallButtonClick(ContactList.ContactEntry item, View view) {
        // A 10 ms pulse, the same for every tile action; Vibrator.vibrate needs the VIBRATE
        // permission.
        vibrator.vibrate(10);
        placeCall(item.getPhoneNumber());
    }

    /**
     * Opens the system SMS composer pre-filled with the contact's number.
     *
     * @param item contact entry whose phone number will be used as the recipient
     */
    public final void onSmsButtonClick(ContactList.ContactEntry item, View view) {
        vibrator.vibrate(10);
        sendSms(item.getPhoneNumber());
    }

    /**
     * Offers to block the contact's number by showing the block dialog.
     *
     * @param item contact entry whose phone number will be blocked
     */
    public final void onBlockButtonClick(ContactList.ContactEntry item, View view) {
        vibrator.vibrate(10);
        offerBlockNumber(item.getPhoneNumber(), item.getPhoneNumber());
    }

    /**
     * Places a call when the tile card itself is tapped (large tiles).
     *
     * @param item contact entry representing the tile to call
     */
    public final void onLargeTileCallClick(ContactList.ContactEntry item, View view) {
        vibrator.vibrate(10);
        placeCall(item.getPhoneNumber());
    }

    /**
     * Places a call when the tile card itself is tapped (normal tiles).
     *
     * @param item contact entry representing the tile to call
     */
    public final void onSimpleTileClick(ContactList.ContactEntry item, View view) {
        vibrator.vibrate(10);
        placeCall(item.getPhoneNumber());
    }

    /**
     * Starts the system call intent via CallUtil helper.
     *
     * @param phoneNumber raw phone number string to dial
     */
    public final void placeCall(String phoneNumber) {
        // context is always the Activity passed to a constructor.
        CallUtil.placeCall(context, phoneNumber);
    }
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public void onBindViewHolder(@NonNull TileViewHolder holder, int position) {
        // Fetch the contact entry for this grid cell
        ContactList.ContactEntry item = items.get(position);
        String cardDescription;

        // ── Display name ──────────────────────────────────────────────────
        holder.titleView.setText(item.getDisplayName());

        // ── Avatar ─────────────────────────────────────────────────────────
        tileBinder.loadContactPhoto(holder.avatarView, item, item.getDisplayName());

        // ── Tile accessibility description ─────────────────────────────────
        cardDescription = context.getString(R.string.desc_contact_tile, item.getDisplayName());
        // Set on every bind so a recycled card drops the call-type suffix appended below for a
        // previous contact.
        holder.tileCard.setContentDescription(cardDescription);

        // ── Large-tile extras: call type subtitle + icons ───────────
        if (largeTiles && holder.subtitleView != null && holder.callTypeIcons != null) {
            // Show call type icons + text label for the recent calls
            CallLogFormatter.CallLogInfo callInfo = callTypeResolver.getCallLogInfo(item.getPhoneNumber());
            // The length check guards the callTypes[0] read in the switch below.
            if (callInfo != null && callInfo.callTypes != null && callInfo.callTypes.length > 0) {
                holder.callTypeIcons.setCallTypes(callInfo.callTypes);
                String label = callTypeResolver.formatCallTypes(callInfo);
                if (label != null && !label.isEmpty()) {
                    holder.subtitleView.setText(label);
                    holder.subtitleView.setVisibility(View.VISIBLE);

                    // Append call type to the full-tile description so screen readers announce it
                    int descRes = R.string.call_type_incoming;
                    // Only the first call type decides the spoken word; every type other than
                    // missed or outgoing is announced as incoming.
                    switch (callInfo.callTypes[0]) {
                        case android.provider.CallLog.Calls.MISSED_TYPE:
                            descRes = R.string.call_type_missed;
                            break;
                        case android.provider.CallLog.Calls.OUTGOING_TYPE:
                            descRes = R.string.call_type_outgoing;
                            break;
                    }
                    // Extends the base description: base D, the missed-call string M and label L
                    // give "D M, L".
                    cardDescription = cardDescription + " " + context.getString(descRes)
                                    + ", " + label;
                    holder.tileCard.setContentDescription(cardDescription);
                } else {
                    // The icons set just above stay shown; only the text line is hidden.
                    holder.subtitleView.setVisibility(View.GONE);
                }
            } else {
                // No recent calls — clear old call-type icons from recycled view
                holder.callTypeIcons.clearIcons();
                // Hiding the subtitle too keeps a previous contact's label from staying on a
                // recycled tile.
                holder.subtitleView.setVisibility(View.GONE);
            }
        }

        // ── Colour consistency ──────────────────────────────────────────────
        // Derive a deterministic colour key from the combination of display name and phone number,
        // so every contact always gets the same colour regardless of the view's position.
        String nameAndNumber = item.getDisplayName() + item.getPhoneNumber();
        // String.hashCode depends only on the characters, so the seed is stable across binds and
        // launches and may be negative. Name "a" with number "b" gives "ab", seed 3105. A null
        // name or number is concatenated as the text "null" and still yields a seed.
        int colorSeed = nameAndNumber.hashCode();

        // ── Missed-call indicator (bold subtitle) ───────────────────────
        String normKey = analytics.ContactList.normalizeNumber(item.getPhoneNumber(), null);
        // The lookup uses the normalised form, so the set must hold numbers normalised the same
        // way.
        boolean hasUnreadMissed = missedNumbers.contains(normKey);

        // ── Card background ─────────────────
        holder.tileCard.setCardBackgroundColor(ColorResolver.resolveColor(colorSeed, ColorResolver.ColorSlot.DIALER_TILE));

        // ── Text and subtitle colours ───────────────────────────────────────────
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_login_text));
        // Compact tiles have no subtitle, so the bold marker only shows on large tiles.
        if (holder.subtitleView != null) {
            holder.subtitleView.setTextColor(ContextCompat.getColor(context, R.color.primary_login_text));
            // The weight is set in both cases so a recycled view doesn't stay bold.
            holder.subtitleView.setTypeface(null, hasUnreadMissed ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }

        // ── Click listeners: large vs normal tile ────────────────────────────
        if (largeTiles && holder.callButton != null && holder.smsButton != null) {
            // Large tile layout: distinct call and SMS buttons

            // Call button
            holder.callButton.setOnClickListener(v1 -> onCallButtonClick(item, v1));
            // Listeners are reassigned on every bind and capture this item, so a recycled holder
            // acts on the contact it now shows.
            holder.callButton.setContentDescription(context.getString(R.string.desc_call_contact, item.getDisplayName()));

            // SMS button
            holder.smsButton.setOnClickListener(v1 -> onSmsButtonClick(item, v1));
            holder.smsButton.setContentDescription(context.getString(R.string.desc_sms_contact, item.getDisplayName()));

            // Block button — opens the block-number dialog
            if (holder.blockButton != null) {
                // A large layout without a block view simply gets no block action.
                holder.blockButton.setOnClickListener(v1 -> onBlockButtonClick(item, v1));
                holder.blockButton.setContentDescription(context.getString(R.string.desc_block_contact, item.getDisplayName()));
            }

            // If the user taps the whole card (not a specific button), treat it as a call action
            holder.tileCard.setOnClickListener(v1 -> onLargeTileCallClick(item, v1));
            // Taps on the card outside the buttons also place a call.
            holder.tileCard.setClickable(true);

        } else {
            // Compact tile layout: the entire tile is one big interactive area
            // Tapping anywhere on the tile places a call immediately
            holder.tileCard.setOnClickListener(v1 -> onSimpleTileClick(item, v1));
            // On compact tiles the card is the only click target; its listener is replaced on
            // every bind.
            holder.tileCard.setClickable(true);
        }

        // ── Visual polish ────────────────────────────────────────────────────
        // Prevent the avatar ImageView from intercepting touch events —
        // the parent CardView is already clickable, so the avatar should be passive
        holder.avatarView.setClickable(false);
        // Not focusable either, so keyboard and screen-reader focus lands on the card and its
        // description.
        holder.avatarView.setFocusable(false);
        holder.avatarView.setBackground(null);
    }

    @Override
    @NonNull
    public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // viewType comes from getItemViewType, so it follows largeTiles.
        if (viewType == TYPE_LARGE) {
            // Inflate the large tile layout with call, SMS and block action buttons
            view = LayoutInflater.from(context).inflate(R.layout.dialer_tile_large, parent, false);
        } else {
            // Default: the compact tile
            view = LayoutInflater.from(context).inflate(R.layout.dialer_tile_compact, parent, false);
        }

        // Views missing from the compact layout are stored as null by the holder.
        return new TileViewHolder(view);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Internal action helpers
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Opens the system SMS composer with the given number pre-filled.
     * Uses an ACTION_SENDTO intent with the sms: URI scheme so the system
     * routes to whichever messaging app the user prefers.
     */
    public final void sendSms(String number) {
        // Starting an activity from a non-Activity context would need FLAG_ACTIVITY_NEW_TASK; here
        // the request is silently skipped instead.
        if (!(context instanceof Activity)) return;
        // Build an sms: URI to hand off to the system messaging app picker
        Uri smsUri = Uri.parse("sms:" + number);
        // ACTION_SENDTO with the sms: scheme only matches apps that handle sms: URIs; the number
        // follows "sms:" unencoded.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        context.startActivity(smsIntent);
    }

    // ──────────────────────────────────────────────────────────────────────
    // RecyclerView.Adapter overrides
    // ──────────────────────────────────────────────────────────────────────

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder, which reads
        // items without a null check.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the underlying data list.
     * Does NOT call notifyDataSetChanged() — the caller is responsible for dispatching
     * the appropriate notify* call.
     *
     * @param dataSet new list of contacts to display in the grid
     */
    public void setItems(List<ContactList.ContactEntry> dataSet) {
        // The list is stored by reference, so later changes to it show through; null is allowed
        // and shows no tiles.
        this.items = dataSet;
    }

    /**
     * Shows the block-number dialog for the given number.
     *
     * @param number        raw phone number string to block
     * @param originalValue label appended to the dialog's display text
     */
    public final void offerBlockNumber(String number, String originalValue) {
        // Guard: only Activity contexts can host DialogFragments
        if (!(context instanceof Activity)) return;
        // The cast holds because of the instanceof check above; the dialog is shown in
        // android.R.id.content, the activity's root content view.
        Activity activity = (Activity) context;

        // Only continue if the number can be blocked
        if (!FilteredNumbersUtil.canBlockNumber(context, number, number)) return;

        // The number also serves as the label, shown after a leading space.
        BlockNumberDialogFragment.show(
                null,
                number,
                null,
                " " + originalValue,
                android.R.id.content,
                activity.getFragmentManager(),
                new BlockNumberDialogFragment.Callback() {
                    // All callbacks are empty, so a block or undo neither updates missedNumbers
                    // nor rebinds tiles; the bold marker changes only after setMissedNumbers and
                    // a new bind.
                    @Override public void onFilterNumberSuccess() {}
                    @Override public void onUnfilterNumberSuccess() {}
                    @Override public void onChangeFilteredNumberUndo() {}
                });
    }

}
