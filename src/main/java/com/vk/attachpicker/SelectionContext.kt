/*
 * Holds an ordered, capped list of picked media entries and tells optional count and selection
 * listeners about changes. A pick through select or toggle fires both listeners, while clear fires
 * only the count listener. buildSelectionIntent and createIntent turn the picked Uris into the
 * result intent.
 */
package com.vk.attachpicker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.vk.mediastore.system.MediaStoreEntry

/**
 * The photos and videos picked in a gallery, in the order they were picked (at most [setMaxCount]);
 * its listeners hear of each pick and of the count. The pick goes back to the screen that asked
 * as PhotoVideoAttachActivity hands it: the bundle "result_attachments" with the Uri list
 * "result_files", the first file as the intent's data.
 */
class SelectionContext {

    interface CountListener {
        fun onCountChanged(count: Int)
    }

    interface SelectionListener {
        fun onSelected(pos: Int, entry: MediaStoreEntry)

        fun onDeselected(entry: MediaStoreEntry)
    }

    /**
     * The order is the pick order, and getNumber reads positions from it. Removing an entry
     * therefore renumbers every entry picked after it.
     */
    private val selected = ArrayList<MediaStoreEntry>()
    /**
     * Unlimited until setMaxCount is called. Lowering the cap does not drop entries that are
     * already picked.
     */
    private var maxCount = Int.MAX_VALUE
    private var countListener: CountListener? = null
    private var selectionListener: SelectionListener? = null

    fun setMaxCount(count: Int) {
        maxCount = count
    }

    fun setCountListener(listener: CountListener?) {
        countListener = listener
    }

    fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    fun getSelectedCount(): Int = selected.size

    /**
     * Returns a copy, so callers cannot change the pick through it.
     */
    fun getSelected(): List<MediaStoreEntry> = ArrayList(selected)

    fun isSelected(entry: MediaStoreEntry): Boolean = entry in selected

    /** The place of [entry] in the pick, from 1 (0: not picked). */
    fun getNumber(entry: MediaStoreEntry): Int = selected.indexOf(entry) + 1

    /** Picks [entry] (from the list's [pos]) unless it is picked or the pick is full; answers whether it is picked now. */
    fun select(pos: Int, entry: MediaStoreEntry): Boolean {
        // An entry that is already picked answers true without firing the listeners again.
        if (entry in selected) return true
        // With maxCount 3 and three entries picked, a fourth entry is refused and false is
        // returned.
        if (selected.size >= maxCount) return false
        selected += entry
        // The count listener hears of the change before the selection listener.
        countListener?.onCountChanged(selected.size)
        selectionListener?.onSelected(pos, entry)
        // Checked again after the listeners ran, so a listener that deselects the entry makes this
        // false.
        return entry in selected
    }

    fun deselect(entry: MediaStoreEntry) {
        // The listeners fire only when the entry was actually in the pick.
        if (selected.remove(entry)) {
            countListener?.onCountChanged(selected.size)
            selectionListener?.onDeselected(entry)
        }
    }

    /** Picks [entry] or takes it out of the pick. */
    fun toggle(pos: Int, entry: MediaStoreEntry): Boolean =
        if (entry in selected) { deselect(entry); false } else select(pos, entry)

    fun clear() {
        if (selected.isEmpty()) return
        // A clear sends no onDeselected calls; only the count listener hears 0.
        selected.clear()
        countListener?.onCountChanged(0)
    }

    /** The picked files for the screen that opened the gallery. */
    fun buildSelectionIntent(): Intent = createIntent(selected.map { it.uri })

    companion object {
        @JvmStatic
        fun createIntent(uri: Uri): Intent = createIntent(listOf(uri))

        // The first Uri becomes the intent's data. An empty list leaves the data null and gives an
        // empty files list.
        private fun createIntent(uris: List<Uri>): Intent {
            val files = ArrayList<Parcelable>(uris)
            return Intent().apply {
                data = uris.firstOrNull()
                putExtra("result_attachments", Bundle().apply { putParcelableArrayList("result_files", files) })
            }
        }
    }
}
