package com.dalratia.dialer.historyitemactions;

/**
 * One action in a history item's action sheet.
 */
public interface HistoryItemActionModule {

  /** The action's label. */
  CharSequence getText();

  /** Runs the action; returns true if the sheet should close. */
  boolean onClick();
}
