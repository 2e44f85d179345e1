package com.dalratia.incallui.baseui;

/** The view side of a {@link Presenter}. */
public interface Ui {}
