/*
 * Shows a square content preview that can hold a map pinned to a geocoded place, a month calendar
 * with one selected date, an illustration loaded from a local file, and a shimmer placeholder
 * while content is processing. showCalendar, loadIllustration and updateMapLocation record flags
 * and prepare their child views. updateState then reads those flags to decide which children are
 * visible and how the map and frame are sized. The map arrives asynchronously: the constructor
 * requests it through MapReadyHandler, and initMap stores it, replays the last stored map location
 * and only then calls the PreviewListener.
 */
package com.dalratia.app.ui.contentcard;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.text.SuggestionLogger;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalratia.app.R;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SquarePreview extends FrameLayout {

    // Views
    public FrameLayout contentFrame;
    public ImageView illustrationView;
    public ShimmerFrameLayout shimmerView;

    /**
     * Width in pixels used to size the map outside EXPANDED mode; while it is 0, updateState
     * leaves the map's layout size as it is.
     */
    public int screenWidth;

    // Maps
    public String locationText;
    /**
     * map, marker and mapView are held as Object and cast where used. map stays null until
     * initMap runs, and until then updateMapLocation only stores its arguments.
     */
    public Object map;
    public Object marker;
    public Object mapView;

    // Calendar
    public CalendarPreview calendarView;

    // Others
    public boolean shouldShowMap;
    public boolean shouldShowCalendar;
    public boolean shouldShowIllustration;

    /**
     * Last visibility requested through updateMapLocation, kept so initMap can replay it;
     * shouldShowMap instead records whether the location was actually placed on the map, and
     * updateState reads only that one.
     */
    public boolean shouldShowMapView;

    // Delegates
    public PreviewListener delegate;

    public SquarePreview(Context context) {
        this(context, null);
    }

    public SquarePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquarePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = inflate(context, R.layout.square_preview, this);
        // getMapAsync delivers the map later through MapReadyHandler to attachMap, so any map
        // operation before then must cope with map still being null.
        mapView = rootView.findViewById(R.id.mapView);
        ((MapView) mapView).getMapAsync(new MapReadyHandler(this));

        calendarView = rootView.findViewById(R.id.calendarView);

        illustrationView = rootView.findViewById(R.id.illustrationView);

        shimmerView = rootView.findViewById(R.id.shimmer_view);
        // The placeholder starts hidden; updateProcessingImage shows it only while the processing
        // state is displayed.
        shimmerView.hideShimmer();

        contentFrame = rootView.findViewById(R.id.content_frame);

        // With shouldShowMap also defaulting to false, the first updateState hides calendar, map
        // and illustration until a setter enables them.
        shouldShowMapView = false;
        shouldShowIllustration = false;
        shouldShowCalendar = false;
        screenWidth = 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDelegate(PreviewListener delegate) {
        this.delegate = delegate;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }



    /**
     * Attaches the Google Map (from OnMapReadyCallback)
     */
    public static void attachMap(SquarePreview preview, GoogleMap googleMap) {
        // initMap does the work: it is where the stored location is replayed and the listener
        // notified.
        preview.initMap(googleMap);
    }

    /**
     * Extracts a date from an intent if it exists, else null
     */
    public final Date parseDateFromIntent(Intent intent) {
        // Takes the last slash-separated segment of the intent's data URI as milliseconds since
        // the epoch; a URI ending in /86400000 gives one day after the epoch. A null intent or URI
        // gives null, while a non-numeric last segment makes Long.parseLong throw
        // NumberFormatException, which showCalendar catches.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {

                String calendarNumber = uri.toString();
                String[] components = calendarNumber.split("/");

                if (components.length > 0) {
                    String lastComponent = components[components.length - 1];

                    long milliseconds = Long.parseLong(lastComponent);
                    return new Date(milliseconds);
                }
            }
        }
        return null;
    }

    public void onPreviewReset() {

    }

    /**
     * Stores the map, turns off indoor maps and the on-map controls so the preview shows only the
     * map and its pin, then replays updateMapLocation with the values saved before the map
     * existed, and finally tells the delegate, if one is set, that the preview is ready.
     */
    public final void initMap(GoogleMap googleMap) {
        map = googleMap;
        googleMap.setIndoorEnabled(false);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);

        updateMapLocation(shouldShowMapView, locationText);

        if (delegate != null) {
            delegate.onReady(this);
        }
    }

    /**
     * Clears the calendar and map flags but keeps shouldShowIllustration; the views themselves
     * change only on the next updateState.
     */
    public void reset() {
        shouldShowCalendar = false;
        shouldShowMap = false;
    }

    public final void updateAspectRatio(CardViewContent.PresentationMode layoutMode) {
        if (contentFrame != null && contentFrame.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentFrame.getLayoutParams();

            // COMPACT frames the content at 8:6 width to height, which is 4:3; every other mode is
            // square.
            String ratio = (layoutMode == CardViewContent.PresentationMode.COMPACT) ? "8:6" : "1:1";
            params.dimensionRatio = ratio;
            contentFrame.setLayoutParams(params);
        }
    }

    /**
     * Hiding only clears the flag and leaves the calendar view as it is. Showing sets the flag
     * before configuring, so it stays true even when configuration throws and the exception is
     * only printed. With no date in the intent the current date is selected, but a date segment
     * that fails to parse skips the configuration altogether.
     */
    public void showCalendar(boolean show, Intent intent) {
        if (!show) {
            shouldShowCalendar = false;
        } else {
            shouldShowCalendar = true;
            try {
                Date date = parseDateFromIntent(intent);
                if (date == null) {
                    date = new Date();
                }
                calendarView.setTopbarVisible(false);
                calendarView.setShowOtherDates(0);
                calendarView.setDateSelected(date, true);

                // Switches the calendar to month view through its state editor; the change applies
                // on commit.
                calendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
                calendarView.setDynamicHeightEnabled(true);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    public boolean getShouldShowCalendar() {
        return shouldShowCalendar;
    }

    public boolean getShouldShowIllustration() {
        return shouldShowIllustration;
    }

    public boolean getShouldShowMap() {
        return shouldShowMap;
    }

    public void updateState(CardViewContent.CardState state, CardViewContent.PresentationMode layoutMode) {
        // Processing takes over the preview only when the card is in STATE_PROCESSING and
        // SuggestionLogger.isEnabled() returns true; otherwise the stored flags alone decide.
        boolean shouldProcess = (state == CardViewContent.CardState.STATE_PROCESSING && SuggestionLogger.isEnabled());

        // Show/hide calendar
        if (shouldShowCalendar && !shouldProcess) {
            this.calendarView.setVisibility(View.VISIBLE);
        } else {
            this.calendarView.setVisibility(View.GONE);
        }

        // Show/hide map view
        if (mapView != null) {
            View mapViewImp = (View) mapView;
            if (shouldShowMap && !shouldProcess) {
                mapViewImp.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapViewImp.getLayoutParams();
                // EXPANDED fills the parent. Other modes make the map a square 1.25 times
                // screenWidth, so a width of 800 gives 1000 by 1000 pixels; with screenWidth still
                // 0 the current size is kept.
                if (layoutMode == CardViewContent.PresentationMode.EXPANDED) {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                } else if (screenWidth > 0) {
                    lp.width = (int) (screenWidth * 1.25);
                    lp.height = (int) (screenWidth * 1.25);
                }
                mapViewImp.setLayoutParams(lp);
            } else {
                mapViewImp.setVisibility(View.GONE);
            }
        }

        // Show/hide the image view
        if (shouldShowIllustration || shouldProcess) {
            this.illustrationView.setVisibility(View.VISIBLE);
        } else {
            this.illustrationView.setVisibility(View.GONE);
        }

        // Runs after the visibility changes so the placeholder and the frame ratio match the state
        // just applied.
        updateProcessingImage(shouldProcess);
        updateAspectRatio(layoutMode);
    }

    public final void updateProcessingImage(boolean shouldShowProcess) {
        if (shouldShowProcess) {
            // The drawable is removed so only the placeholder background shows under the shimmer;
            // leaving processing removes that background but does not put a drawable back.
            illustrationView.setImageDrawable(null);
            illustrationView.setBackgroundResource(R.drawable.content_backframe);
            if (shimmerView != null) {
                shimmerView.showShimmer(true);
            }
        } else {
            illustrationView.setBackground(null);
            if (shimmerView != null) {
                shimmerView.hideShimmer();
            }
        }
    }

    /**
     * Treats cachedURL as a local file path. A null or empty path or a missing file hides the
     * illustration and clears its flag; otherwise the flag is set, the view shown and Picasso
     * loads the file into it asynchronously.
     */
    public void loadIllustration(String cachedURL) {
        if (cachedURL != null && !cachedURL.isEmpty()) {
            File file = new File(cachedURL);
            if (!file.exists()) {
                this.shouldShowIllustration = false;
                this.illustrationView.setVisibility(View.GONE);
            } else {
                this.shouldShowIllustration = true;
                this.illustrationView.setVisibility(View.VISIBLE);

                Picasso.get()
                        .load(file)
                        .into(illustrationView);

            }
        } else {
            this.shouldShowIllustration = false;
            this.illustrationView.setVisibility(View.GONE);
        }
    }

    /**
     * Always stores the arguments so initMap can replay them. Geocoding happens only when visible
     * is true, the text is non-null and the map is attached; in every other case shouldShowMap
     * becomes false.
     */
    public void updateMapLocation(boolean visible, String locationText) {
        this.locationText = locationText;
        this.shouldShowMapView = visible;
        if (visible && locationText != null && map != null) {
            try {

                GoogleMap googleMap = (GoogleMap) this.map;
                // convert location text into lat/long
                Geocoder geocoder = new Geocoder(getContext());
                // Geocoder.getFromLocationName runs synchronously on the calling thread and is
                // asked for at most one match, so only that first address is used.
                List<Address> addresses = geocoder.getFromLocationName(locationText, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address firstAddress = addresses.get(0);
                    LatLng latlng = new LatLng(firstAddress.getLatitude(), firstAddress.getLongitude());

                    // Add pin for the location
                    MarkerOptions opts = new MarkerOptions();
                    opts.position(latlng);
                    // The previous pin is removed and the map cleared before the new pin is added,
                    // so one marker is shown and marker refers to it; the camera then animates to
                    // the pin at a fixed zoom of 12.
                    if (marker != null) {
                        ((Marker) marker).remove();
                    }
                    googleMap.clear();
                    marker = googleMap.addMarker(opts);
                    // Zoom the map to the address
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));

                    shouldShowMap = true;
                } else {
                    shouldShowMap = false;
                }
            } catch (Exception exp) {
                // Any failure, including an IOException from the geocoder, hides the map instead
                // of propagating.
                shouldShowMap = false;
                exp.printStackTrace();
            }

        } else {
            shouldShowMap = false;
        }
    }

    /**
     * Called from initMap once the map is attached and the stored location has been applied.
     */
    public interface PreviewListener {
        void onReady(View view);
    }

}
