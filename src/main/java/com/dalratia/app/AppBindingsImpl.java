package com.dalratia.app;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalratia.app.datastore.SettingsDataStore;
import com.dalratia.app.ui.jalravik.JalraVikInterfaceImpl;
import com.dalratia.app.ui.jalravik.JalraVikTouchHandler;
import com.dalratia.dialer.bindings.AppBindingsStub;

/**
 * The app's AppBindings, made by ApplicationImpl. So far the slide-over sheet (by
 * JalraVikInterfaceImpl) and the full-call recording mode (the settings store) are served; every
 * other member keeps the stub's answer until its feature is built.
 */
public class AppBindingsImpl extends AppBindingsStub {

    public final JalraVikInterfaceImpl jalraVik = new JalraVikInterfaceImpl();

    /**
     * The edge strip is as wide as the band excluded from system gestures; the colour is the sheet's.
     */
    @Override
    public void setupJalraVik(Activity activity, ViewGroup rootView, int defaultBackgroundColor) {
        jalraVik.attach(activity, rootView, JalraVikTouchHandler.EDGE_WIDTH_DP);
        jalraVik.window.binding.sheetContainer.setBackgroundColor(defaultBackgroundColor);
    }

    @Override
    public void jalraVikHandleOnResume() {
        jalraVik.refreshSheet();
    }

    @Override
    public boolean isJalraVikShown() {
        return jalraVik.isSheetShown();
    }

    @Override
    public void jalraVikShow() {
        jalraVik.reopenSheet();
    }

    @Override
    public void jalraVikShowWoAnimation() {
        jalraVik.showSheetWithoutAnimation();
    }

    @Override
    public void jalraVikHide() {
        jalraVik.hideSheet();
    }

    @Override
    public void jalraVikAttachToWindow() {
        jalraVik.attachSheet();
    }

    @Override
    public boolean isJalraVikWindowAttached() {
        return jalraVik.isSheetAttached();
    }

    @Override
    public void jalraVikDetachFromWindow(Activity activity) {
        jalraVik.onActivityDetached(activity);
    }

    @Override
    public boolean jalraVikForwardTouchEvent(int action, float x, float y) {
        return jalraVik.dispatchTouch(action, x, y);
    }

    @Override
    public void setFullCallRecordingMode(int recordingMode) {
        SettingsDataStore.INSTANCE.setContextCaptureMode(recordingMode);
    }

    @Override
    public int getFullCallRecordingMode() {
        return SettingsDataStore.INSTANCE.getContextCaptureMode();
    }
}
