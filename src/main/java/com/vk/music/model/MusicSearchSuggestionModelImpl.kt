/*
 * Keeps a short list of search queries, most recent first, in memory and copies it into shared
 * preferences after every change, so init reads back the list that was last saved. Submitted
 * queries and chosen suggestions both go through addRecentQuery. Listeners hear of each stored
 * query and of each suggestion load.
 */
package com.vk.music.model

import android.content.SharedPreferences
import android.os.Bundle

/**
 * The recent queries of the music search, kept in [preferences] under "rec0".."rec4" (latest
 * first; the catalog's suggestion model reads the same keys). No server in this build suggests
 * queries: the suggestions load as an empty list.
 */
class MusicSearchSuggestionModelImpl(
    private val preferences: SharedPreferences,
    private val maxSize: Int = 5
) : MusicSearchSuggestionModel {

    private val listeners = ArrayList<MusicSearchSuggestionModel.Listener>()
    private val recent = ArrayList<String>()
    private var suggestions: List<String>? = null

    init {
        // Missing keys are skipped, so gaps in the stored slots close up and the order is kept.
        for (i in 0 until maxSize) preferences.getString(key(i), null)?.let { recent.add(it) }
    }

    override fun addListener(listener: MusicSearchSuggestionModel.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: MusicSearchSuggestionModel.Listener) {
        listeners.remove(listener)
    }

    override fun getRecentQueries(): List<String> = recent

    override fun getSuggestions(): List<String>? = suggestions

    override fun loadSuggestions() {
        suggestions = emptyList()
        // A copy is iterated so a listener may remove itself while being notified.
        listeners.toList().forEach { it.onUpdated(this) }
    }

    override fun addRecentQuery(query: String) {
        val q = query.trim()
        if (q.isEmpty()) return
        // A repeated query moves to the front instead of appearing twice. With [a, b, c, d, e],
        // adding c gives [c, a, b, d, e], and adding f then drops e to give [f, c, a, b, d].
        recent.remove(q)
        recent.add(0, q)
        while (recent.size > maxSize) recent.removeAt(recent.size - 1)
        save()
        listeners.toList().forEach { it.onQueryUpdated(this, q) }
    }

    override fun clearRecentQueries() {
        recent.clear()
        save()
    }

    override fun onQuerySubmitted(query: String) = addRecentQuery(query)

    override fun onSuggestionSelected(title: String) = addRecentQuery(title)

    private fun save() {
        val editor = preferences.edit()
        for (i in 0 until maxSize) {
            // Slots past the list's size are removed, so a shorter list leaves no stale entries
            // behind.
            if (i < recent.size) editor.putString(key(i), recent[i]) else editor.remove(key(i))
        }
        editor.apply()
    }

    private fun key(i: Int) = "rec$i"

    override fun onStart() {}

    override fun onDestroy() {
        listeners.clear()
    }

    override fun restoreState(bundle: Bundle) {
        bundle.getStringArrayList(KEY_SUGGESTIONS)?.let { suggestions = it }
    }

    override fun saveState(): Bundle = Bundle().apply {
        suggestions?.let { putStringArrayList(KEY_SUGGESTIONS, ArrayList(it)) }
    }

    companion object {
        private const val KEY_SUGGESTIONS = "suggestions"
    }
}
