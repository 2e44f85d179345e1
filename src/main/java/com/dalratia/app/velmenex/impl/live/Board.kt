package com.dalratia.app.velmenex.impl.live

/**
 * The immutable board of notable items of one live call. [revision] goes up each time applied ops
 * change the items; unchanged boards are returned as they are.
 */
class Board private constructor(val items: List<Item>, val revision: Int) {

    /** One item; [fromSeq] is the caption basis at which it was added. Equal by value. */
    data class Item(
        val id: String,
        val kind: LiveCallModel.Kind,
        val label: String,
        val value: String,
        val iso: String?,
        val endIso: String?,
        val fromSeq: Int,
    ) {
        val key: String get() = "${kind.code}/$id"
    }

    /** Applies [ops] in order: add (or replace an item with that id), update, remove. */
    fun applyOps(basis: Int, ops: List<LiveCallModel.Operation>): Board {
        val next = items.toMutableList()
        for (op in ops) {
            val id = op.id.value
            val at = next.indexOfFirst { it.id == id }
            when (op) {
                is LiveCallModel.Operation.Add -> {
                    val item = op.entry.toItem(id, basis)
                    if (at >= 0) next[at] = item else next.add(item)
                }
                // An update keeps the basis at which the item first appeared; an unknown id adds it.
                is LiveCallModel.Operation.Update -> {
                    if (at >= 0) next[at] = op.entry.toItem(id, next[at].fromSeq) else next.add(op.entry.toItem(id, basis))
                }
                is LiveCallModel.Operation.Remove -> if (at >= 0) next.removeAt(at)
            }
        }
        return if (next == items) this else Board(next, revision + 1)
    }

    private fun LiveCallModel.Entry.toItem(id: String, fromSeq: Int) = Item(id, kind, label, value, iso, endIso, fromSeq)

    companion object {
        private val EMPTY = Board(emptyList(), 0)

        fun empty(): Board = EMPTY
    }
}
