/*
 * A RecyclerView that forwards the touch events it receives to an optional MotionLayout, so swipes
 * over the list can also drive that layout's motion. Interception and scrolling still follow
 * RecyclerView's own handling.
 */
package com.dalratia.app.ui.settingspage.suggestions

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView

open class SuggestionRecyclerView : RecyclerView {
    var motionLayout: MotionLayout? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Mirror every touch into the MotionLayout, then let RecyclerView decide interception.
        motionLayout?.onTouchEvent(event)
        return super.onInterceptTouchEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Mirror every touch into the MotionLayout.
        motionLayout?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
