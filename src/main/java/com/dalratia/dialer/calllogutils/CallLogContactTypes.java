/*
 * Derives a letter-tile contact type for a coalesced call-log row from its number presentation
 * alone.
 */
package com.dalratia.dialer.calllogutils;

import com.dalratia.dialer.calllog.model.CoalescedRow;
import com.dalratia.dialer.lettertile.LetterTileDrawable;

public class CallLogContactTypes {

  public static int getContactType(CoalescedRow row) {
    return LetterTileDrawable.getContactTypeFromPrimitives(
        false, false, false, row.numberPresentation(), false);
  }

}
