/*
 * Lists contacts from the Contacts provider in a RecyclerView built entirely in code. reload
 * queries on the calling thread, keeps only contacts with HAS_PHONE_NUMBER = 1 sorted by primary
 * display name, replaces rows and notifies the adapter, which reads rows directly. A call to
 * updateQuery before the view exists only stores the text, which onViewCreated then applies. A tap
 * builds a contact URI and passes it on only if the activity implements OnContactSelectedListener.
 */
package com.dalratia.dialer.contactsfragment

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.Contacts
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalratia.app.R
import logging.Logger2

/**
 * A searchable list of the device's contacts. A tapped contact is handed to the hosting activity,
 * which implements [OnContactSelectedListener]. The add-favorites list shows only contacts that
 * have a phone number.
 */
class ContactsFragment : Fragment() {

    fun interface OnContactSelectedListener {
        fun onContactSelected(photo: ImageView, contactUri: Uri, contactId: Long)
    }

    /**
     * One cursor row; lookupKey and photo may be null, and a missing name becomes an empty string.
     */
    private class Row(val id: Long, val lookupKey: String?, val name: String, val photo: String?)

    private var query = ""
    private var rows: List<Row> = emptyList()
    /**
     * Non-null only between onCreateView and onDestroyView, which is what updateQuery checks
     * before reloading.
     */
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = RecyclerView(requireContext())
        view.layoutManager = LinearLayoutManager(requireContext())
        view.adapter = Adapter()
        list = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        reload()
    }

    override fun onDestroyView() {
        list = null
        super.onDestroyView()
    }

    /** Filters the list to the contacts whose name or number matches [text]; empty shows all. */
    fun updateQuery(text: String) {
        // Trimming makes whitespace-only text empty, so "  " shows every contact and " bob "
        // filters on "bob".
        query = text.trim()
        if (list != null) reload()
    }

    private fun reload() {
        // Uri.encode keeps the query one path segment: "ann lee" is appended as "ann%20lee".
        val uri = if (query.isEmpty()) Contacts.CONTENT_URI else Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(query))
        val found = mutableListOf<Row>()
        // Any failure, such as a missing contacts permission, is logged instead of thrown; rows
        // read before it stay in found and are shown.
        runCatching {
            requireContext().contentResolver.query(
                uri,
                arrayOf(Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME_PRIMARY, Contacts.PHOTO_THUMBNAIL_URI),
                "${Contacts.HAS_PHONE_NUMBER} = ?",
                arrayOf("1"),
                Contacts.DISPLAY_NAME_PRIMARY,
            )?.use { c ->
                while (c.moveToNext()) found += Row(c.getLong(0), c.getString(1), c.getString(2).orEmpty(), c.getString(3))
            }
        }.onFailure { Logger2.error("ContactsFragment: contacts query failed", it) }
        // The whole list is replaced at once, so notifyDataSetChanged rebinds every row.
        rows = found
        list?.adapter?.notifyDataSetChanged()
    }

    private inner class Holder(val row: LinearLayout, val photo: ImageView, val name: TextView) : RecyclerView.ViewHolder(row)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val ctx = parent.context
            val density = ctx.resources.displayMetrics.density
            val photo = ImageView(ctx)
            val name = TextView(ctx).apply { setTextColor(0xFFFFFFFF.toInt()); textSize = 16f }
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                // Sizes are dp times density: at density 2.0 the row is 128 px tall and the photo
                // 80 px square.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (64 * density).toInt())
                setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
                addView(photo, LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt()))
                // Zero width with weight 1 lets the name take all the width left after the photo
                // and its margin.
                addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = (16 * density).toInt() })
            }
            return Holder(row, photo, name)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = rows[position]
            holder.name.text = item.name
            // The else branch matters because holders are recycled: without it a contact with no
            // photo would keep the previous row's image.
            if (item.photo != null) holder.photo.setImageURI(Uri.parse(item.photo))
            else holder.photo.setImageResource(R.drawable.default_avatar_person)
            holder.row.setOnClickListener {
                // getLookupUri gives null when the lookup key is missing, so the plain id URI is
                // used instead.
                val contactUri = Contacts.getLookupUri(item.id, item.lookupKey)
                    ?: ContentUris.withAppendedId(Contacts.CONTENT_URI, item.id)
                (activity as? OnContactSelectedListener)?.onContactSelected(holder.photo, contactUri, item.id)
            }
        }
    }

    /**
     * The factory returns a plain instance; the phone-number filter applies to every
     * ContactsFragment, since reload always adds it.
     */
    companion object {
        /** The list used to add a contact: only contacts with a phone number. */
        @JvmStatic
        fun newAddFavoritesInstance(): ContactsFragment = ContactsFragment()
    }
}
