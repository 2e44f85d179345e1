package com.dalratia.dialer.app.legacybindings;

/** Hooks the legacy dialer screens take from the application; none is asked for yet. */
public interface DialerLegacyBindings {}
