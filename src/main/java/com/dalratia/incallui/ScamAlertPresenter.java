/*
 * Registers this presenter as an in-call state listener on the InCallPresenter singleton while its
 * UI is ready and removes it once the UI becomes unready; onStateChange receives updates but does
 * nothing with them.
 */
package com.dalratia.incallui;

import com.dalratia.incallui.baseui.Presenter;
import com.dalratia.incallui.baseui.Ui;
import com.dalratia.incallui.call.CallList;

public class ScamAlertPresenter extends Presenter<ScamAlertPresenter.ScamAlertUi>
        implements InCallPresenter.InCallStateListener {

    public interface ScamAlertUi extends Ui {
        void somethingScamAlertSpecific();
    }

    @Override
    public void onUiReady(ScamAlertUi ui) {
        super.onUiReady(ui);
        InCallPresenter.getInstance().addListener(this);
    }

    @Override
    public void onUiUnready(ScamAlertUi ui) {
        super.onUiUnready(ui);
        // Paired with the addListener in onUiReady, so the singleton stops referencing this
        // presenter once its UI goes away.
        InCallPresenter.getInstance().removeListener(this);
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
    }
}
