/*
 * Reveals a line of text in a TextView word by word. setAnimatedText splits the text into word
 * ranges, gives each word a FadeSpan with its own slice of the timeline, and starts one linear
 * ValueAnimator from 0 to 1. Each frame writes that shared value into every span and invalidates
 * the view. When the run ends, is cancelled, or cancelAnimation is called, every span is pushed to
 * full progress and the span list is dropped. Each new setAnimatedText call first cancels the
 * previous run.
 */
package com.dalratia.app.ui.live

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.text.style.ReplacementSpan
import android.text.style.UpdateAppearance
import android.view.animation.LinearInterpolator
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min

// Поочерёдно проявляет слова строки в [textView]: у каждого слова свой span, общий аниматор ведёт прогресс от 0 до 1.
class KaraokeTextAnimator(private val textView: TextView) {

    // Span одного слова: проявляет его в своём отрезке общего прогресса.
    private class FadeSpan(
        val startFraction: Float, // доля общей длительности [0..1], с которой слово начинает проявляться
        val endFraction: Float,   // доля, на которой слово проявляется полностью
    ) : MetricAffectingSpan(), UpdateAppearance {
        /**
         * Holds the shared animator value, not this word's own progress; updateDrawState maps it
         * into this span's slice.
         */
        var alpha: Float = 0f

        override fun updateDrawState(tp: TextPaint) {
            // For five words (total 440 ms) the first slice is 0..260/440≈0.59, so a global value
            // of 0.3 gives local progress of about 0.51. A zero-width slice counts as fully shown.
            TextSpanBuilder.applyProgress(
                tp, if (endFraction <= startFraction) 1f
                else ((alpha - startFraction) / (endFraction - startFraction)).coerceIn(0f, 1f)
            )
        }

        /**
         * Left empty so measurement is unchanged; per-frame updates therefore only call
         * invalidate().
         */
        override fun updateMeasureState(tp: TextPaint) {}
    }

    private var animator: ValueAnimator? = null
    private var wordSpans: List<FadeSpan> = emptyList()

    val isAnimating: Boolean get() = animator != null

    // Останавливает анимацию и сразу показывает все слова полностью.
    fun cancelAnimation() {
        animator?.cancel()
        // If an animator was running, cancel() has already reached endAnimation through the cancel
        // listener. In that case this call finds wordSpans empty and returns.
        endAnimation()
    }

    // Ставит текст и анимирует слова, начинающиеся не раньше [minStart], с задержкой [elapsed]; иначе просто ставит текст.
    fun setAnimatedText(text: CharSequence, elapsed: Long = 0L, minStart: Int = 0) {
        cancelAnimation()
        val words = wordRanges(text).filter { it.first >= minStart }
        // Falls back to plain text when no word qualifies, when there is a single word and
        // minStart is 0, or when animators are disabled. A single word after a nonzero minStart
        // still animates over 260 ms with the slice 0..1.
        if (words.size < 2 && !(words.isNotEmpty() && minStart != 0) || !ValueAnimator.areAnimatorsEnabled()) {
            textView.text = text
            return
        }
        val total = totalDurationFor(words.size)
        // Recomputed from the capped total so the last word ends at the end of the run: twenty
        // words give 19*45+260=1115, capped to 900, so the stagger is 640/19≈33.7 ms.
        val stagger = if (words.size > 1) (total - CHAR_FADE_MS).toFloat() / (words.size - 1) else 0f
        val spannable = SpannableString(text)
        val spans = ArrayList<FadeSpan>(words.size)
        words.forEachIndexed { i, range ->
            val s = i * stagger / total
            val e = (i * stagger + CHAR_FADE_MS) / total
            val span = FadeSpan(s, e)
            spannable.setSpan(span, range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spans.add(span)
        }
        wordSpans = spans
        textView.text = spannable
        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = total
            // Spans keep their initial value 0 until the first frame after this delay.
            startDelay = elapsed
            interpolator = LinearInterpolator()
            val self = this@KaraokeTextAnimator
            addUpdateListener { a -> applyAnimationFrame(self, a) }
            addListener(object : AnimatorListenerAdapter() {
                // Passes the animator itself so onAnimatorDone can ignore callbacks from a run
                // that has been replaced.
                override fun onAnimationEnd(animation: Animator) { onAnimatorDone(self, this@apply) }
                override fun onAnimationCancel(animation: Animator) { onAnimatorDone(self, this@apply) }
            })
        }
        animator = anim
        anim.start()
    }

    private fun endAnimation() {
        // Cleared first so isAnimating becomes false and later callbacks from this animator no
        // longer match.
        animator = null
        if (wordSpans.isEmpty()) return
        // The value 1 clamps every slice to full progress in updateDrawState.
        wordSpans.forEach { it.alpha = 1f }
        wordSpans = emptyList()
        textView.invalidate()
    }

    private companion object {
        // Длительность проявления одного слова, мс.
        const val CHAR_FADE_MS = 260L
        const val STAGGER_MS = 45L
        const val MAX_DURATION_MS = 900L

        fun totalDurationFor(wordCount: Int): Long =
            min(max(wordCount - 1, 0) * STAGGER_MS + CHAR_FADE_MS, MAX_DURATION_MS)

        val WORD_REGEX = Regex("\\S+")

        fun wordRanges(text: CharSequence): List<IntRange> {
            val ranges = WORD_REGEX.findAll(text).map { it.range }.toMutableList()
            val spanned = text as? Spanned ?: return ranges
            // Слова, задетые одним ReplacementSpan, сливаются с ним в один отрезок.
            val replacements = spanned.getSpans(0, text.length, ReplacementSpan::class.java)
            if (replacements.isEmpty()) return ranges
            for (r in replacements) {
                val start = spanned.getSpanStart(r)
                val end = spanned.getSpanEnd(r) - 1
                // A negative start means the span is detached; end < start means the span has zero
                // length.
                if (start < 0 || end < start) continue
                val inside = ranges.filter { it.first <= end && it.last >= start }
                if (inside.isEmpty()) continue
                // In "hi ab cd", a ReplacementSpan over characters 4..6 touches words 3..4 and
                // 6..7, so they merge into 3..7. The merged range is appended at the end, which is
                // why the list is re-sorted.
                val merged = minOf(start, inside.minOf { it.first })..maxOf(end, inside.maxOf { it.last })
                ranges.removeAll(inside)
                ranges.add(merged)
            }
            if (ranges.size > 1) ranges.sortBy { it.first }
            return ranges
        }

        // Кадр анимации: общий прогресс передаётся во все span'ы слов.
        private fun applyAnimationFrame(owner: KaraokeTextAnimator, anim: ValueAnimator) {
            val v = anim.animatedValue as Float
            owner.wordSpans.forEach { it.alpha = v }
            owner.textView.invalidate()
        }

        // Завершает только свою анимацию: после cancel и новой установки текста аниматор мог смениться.
        private fun onAnimatorDone(owner: KaraokeTextAnimator, anim: ValueAnimator) {
            if (owner.animator === anim) owner.endAnimation()
        }
    }
}
