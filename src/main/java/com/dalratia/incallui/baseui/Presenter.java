package com.dalratia.incallui.baseui;

/** Holds its UI between {@link #onUiReady} and {@link #onUiUnready}. */
public abstract class Presenter<U extends Ui> {

  private U ui;

  public void onUiReady(U ui) {
    this.ui = ui;
  }

  public void onUiUnready(U ui) {
    this.ui = null;
  }

  public U getUi() {
    return ui;
  }
}
