package com.dalratia.app.ui.settingspage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** Walk up the view hierarchy to find the nearest ViewPager2 ancestor. */
fun View.findPagerAncestor(): ViewPager2? {
    // The search starts at the parent, so a ViewPager2 receiver never returns itself.
    var parent = this.parent
    while (parent != null) {
        if (parent is ViewPager2) return parent
        parent = parent.parent
    }
    return null
}

/**
 * Re-binds the currently displayed page through the pager's adapter.
 */
fun ViewPager2.rebindCurrentPage() {
    // ViewPager2 wraps RecyclerView as its first child — access directly instead of reflection.
    val rv = getChildAt(0) as? RecyclerView
    // When no holder exists for the current item, nothing is rebound.
    val holder = rv?.findViewHolderForAdapterPosition(currentItem)
    if (holder != null) {
        // The holder type is unknown here, so the cast is unchecked. A null adapter skips the
        // bind.
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?)?.onBindViewHolder(holder, currentItem)
    }
}

fun View.showKeyboard() {
    val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as
            android.view.inputmethod.InputMethodManager
    // SHOW_IMPLICIT is a request the system may decline.
    imm.showSoftInput(this, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
}

/** Dismiss the soft keyboard from this view's window. */
fun View.hideKeyboard() {
    val imm = rootView.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as
            android.view.inputmethod.InputMethodManager
    // HIDE_NOT_ALWAYS may leave a keyboard that the user opened explicitly.
    imm.hideSoftInputFromWindow(windowToken, android.view.inputmethod.InputMethodManager.HIDE_NOT_ALWAYS)
}

/** Set the alpha of this view through reflection. */
fun View.setAlphaCompat(alpha: Float) {
    try {
        // Any failure is swallowed and the view keeps its previous alpha. The scale helpers below
        // behave the same way.
        val m = View::class.java.getMethod("setAlpha", Float::class.javaPrimitiveType)
        m.invoke(this, alpha)
    } catch (e: Exception) {}
}

/** Set the scaleX of this view through reflection. */
fun View.setScaleXCompat(scale: Float) {
    try {
        val m = View::class.java.getMethod("setScaleX", Float::class.javaPrimitiveType)
        m.invoke(this, scale)
    } catch (e: Exception) {}
}

/** Set the scaleY of this view through reflection. */
fun View.setScaleYCompat(scale: Float) {
    try {
        val m = View::class.java.getMethod("setScaleY", Float::class.javaPrimitiveType)
        m.invoke(this, scale)
    } catch (e: Exception) {}
}
