package com.dalratia.incallui.incall.impl;

import android.view.View;

/**
 * In-call buttons. Here only the "process" button's level meter, which the capture thread feeds; while no in-call
 * screen shows that button there is no controller and the level goes nowhere.
 */
public class ButtonController {

    public static class ProcessButtonController {
        private static ProcessButtonController instance;
        private final View button;
        private float audioLevel;

        private ProcessButtonController(View button) {
            this.button = button;
        }

        /** The controller of the shown process button, or null. */
        public static ProcessButtonController getInstance() {
            return instance;
        }

        /** The in-call screen shows this button: the level meter drives it. */
        public static void attach(View button) {
            instance = new ProcessButtonController(button);
        }

        public static void detach(View button) {
            if (instance != null && instance.button == button) {
                instance = null;
            }
        }

        /** The capture's level (dB above -120 dBFS, about 0..120): the button is the brighter the louder. */
        public void setAudioLevel(float level) {
            audioLevel = level;
            float alpha = Math.max(0.4f, Math.min(1f, level / 120f));
            button.post(() -> button.setAlpha(alpha));
        }
    }
}
