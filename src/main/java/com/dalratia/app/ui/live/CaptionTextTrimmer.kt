/*
 * Maps a caption index to its trimmed tr value; a null tr throws.
 */
package com.dalratia.app.ui.live

import app.velmenex.live.LiveSnapshot

private class CaptionTextTrimmer(val captions: List<LiveSnapshot.Caption>) : (Int) -> CharSequence {
  override fun invoke(index: Int): CharSequence = captions[index].tr!!.trim()
}
