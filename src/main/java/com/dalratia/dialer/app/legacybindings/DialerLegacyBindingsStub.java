package com.dalratia.dialer.app.legacybindings;

/** The legacy bindings when the application supplies none. */
public class DialerLegacyBindingsStub implements DialerLegacyBindings {}
