package com.dalratia.app.ui.live

import androidx.annotation.StringRes
import com.dalratia.app.R

/** The title of each kind of board item (moment); an unknown kind gets the generic title. */
enum class MomentKinds(val kind: String, @StringRes val titleRes: Int) {
    PERSON("person", R.string.live_moment_title_person),
    CODE("code", R.string.live_moment_title_code),
    PHONE("phone", R.string.live_moment_title_phone),
    LINK("link", R.string.live_moment_title_link),
    TODO("todo", R.string.live_moment_title_todo),
    AMOUNT("amount", R.string.live_moment_title_amount),
    WHEN("when", R.string.live_moment_title_when),
    WHERE("where", R.string.live_moment_title_where),
    OTHER("", R.string.live_moment_title_other);

    companion object {
        fun forKind(kind: String): MomentKinds = entries.firstOrNull { it.kind == kind } ?: OTHER
    }
}
