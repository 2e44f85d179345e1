package com.dalratia.incallui.incall.impl;

/**
 * In-call buttons. Here only the "process" button's level meter, which the capture thread feeds; until an
 * in-call screen shows that button there is no controller and the level goes nowhere.
 */
public class ButtonController {

    public static class ProcessButtonController {
        private static ProcessButtonController instance;
        private float audioLevel;

        /** The controller of the shown process button, or null. */
        public static ProcessButtonController getInstance() {
            return instance;
        }

        public void setAudioLevel(float level) {
            audioLevel = level;
        }
    }
}
