/*
 * Opens the report web form through VkUiFragment. Builder collects query parameters on the report
 * address as its setters are called. Only in open does it write the finished url into the
 * arguments under VkUiFragment's url key, before the usual navigation runs.
 */
package com.vk.webapp.fragments

import android.net.Uri
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.navigation.Navigator
import com.vk.webapp.VkUiFragment

/** The service's report form (a web page) for what the user complains about: an ad ... */
class ReportFragment : VkUiFragment() {

    class Builder : Navigator(ReportFragment::class.java) {
        /**
         * Each setter appends to this builder, so calling a setter twice puts the parameter in the
         * url twice.
         */
        private val uri = Uri.parse("https://vk.com/report").buildUpon()

        /** What is reported ("ad" ...). */
        fun setType(type: String): Builder = apply { uri.appendQueryParameter("type", type) }

        /** Where the report was made from ("story" ...). */
        fun source(source: String): Builder = apply { uri.appendQueryParameter("source", source) }

        /** The reported item by its id and its owner's. */
        fun itemId(id: Int): Builder = apply { uri.appendQueryParameter("item_id", id.toString()) }

        /**
         * The owner's id of the reported item, as a query parameter.
         */
        fun ownerId(id: Int): Builder = apply { uri.appendQueryParameter("owner_id", id.toString()) }

        /** The reported ad by its id (or data string) and the entry that showed it. */
        fun setEntry(adId: String?, entry: NewsEntry): Builder = apply {
            // A null ad id is left out of the url. The entry's type goes into the fragment
            // arguments, not into the url.
            if (adId != null) uri.appendQueryParameter("ad_id", adId)
            args.putString("entry_type", entry.getType().toString())
        }

        override fun open(context: android.content.Context?): Boolean {
            // The url is built at open time, so every setter called before open is included in it.
            args.putString(VkUiFragment.KEY_URL, uri.build().toString())
            return super.open(context)
        }
    }
}
