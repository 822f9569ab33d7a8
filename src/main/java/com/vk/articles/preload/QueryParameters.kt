/*
 * Collects named query values in insertion order and appends them to a page address. A setter
 * overwrites a key that is already set, and withRef returns the same object so calls can be
 * chained.
 */
package com.vk.articles.preload

import android.net.Uri

/** The query an article's page is opened with: where it was opened from, the post's track code, the article. */
class QueryParameters {
    private val params = LinkedHashMap<String, String>()

    fun setRef(ref: String) {
        params["ref"] = ref
    }

    fun setTrackCode(trackCode: String) {
        params["track_code"] = trackCode
    }

    fun setArticleId(id: Int) {
        params["article_id"] = id.toString()
    }

    fun withRef(ref: String): QueryParameters = apply { setRef(ref) }

    /** [url] with these parameters added to its query. */
    fun appendTo(url: String): String {
        val builder = Uri.parse(url).buildUpon()
        // Values are appended, not replaced: a url that already carries ref ends up with a second
        // ref.
        params.forEach { (k, v) -> builder.appendQueryParameter(k, v) }
        return builder.build().toString()
    }
}
