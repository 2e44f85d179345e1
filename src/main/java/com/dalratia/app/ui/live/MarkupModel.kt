package com.dalratia.app.ui.live

import vd.i_2

object MarkupModel {
    object EngineFactory : () -> Ed.f_2 {
        /**
         * Each call builds a new instance; nothing is cached between calls.
         */
        override fun invoke(): Ed.f_2 = Ed.f_2.a().q(listOf<sd.a_2>(i_2.f(), td.f_2.f(), xd.c_2.e())).l()
    }

    object RowRenderer : Function1<List<Parser.Segment>, CharSequence> {
        object FieldRenderer : Function1<Parser.Segment, CharSequence> {
            override fun invoke(s: Parser.Segment): CharSequence = s.text
        }
        /**
         * Segments are joined with tabs; a single segment yields its own text.
         */
        override fun invoke(row: List<Parser.Segment>): CharSequence = row.joinToString("\t", transform = FieldRenderer)
    }

    object LineRenderer : Function1<Parser.Line, CharSequence> {
        override fun invoke(it: Parser.Line): CharSequence = it.asText()
    }
}
