package com.dalratia.app.velmenex.impl.live

/**
 * The op model of the live board: the model's reply names items by id and adds, updates or
 * removes them; [Board.applyOps] applies the ops in order.
 */
object LiveCallModel {

    /** Kind of a board item; [code] is its wire name (the `LiveSnapshot.Item.KIND_*` strings). */
    enum class Kind(val code: String) {
        CODE("code"), PHONE("phone"), WHEN("when"), WHERE("where"),
        AMOUNT("amount"), PERSON("person"), TODO("todo"), LINK("link");

        companion object {
            /** The kind named [key] (case-insensitive), or null for an unknown kind. */
            fun fromKey(key: String): Kind? = entries.firstOrNull { it.code.equals(key.trim(), ignoreCase = true) }
        }
    }

    /** The model's id of an item, trimmed. */
    @JvmInline
    value class Id private constructor(val value: String) {
        companion object {
            fun of(raw: String): Id = Id(raw.trim())
        }
    }

    data class Entry(val kind: Kind, val label: String, val value: String, val iso: String?, val endIso: String?)

    sealed class Operation {
        abstract val id: Id

        data class Add(override val id: Id, val entry: Entry) : Operation()
        data class Update(override val id: Id, val entry: Entry) : Operation()
        data class Remove(override val id: Id) : Operation()
    }
}
