/*
 * Pairs a page of feed entries with its paging and load info, and stores it through
 * SerializerCache under a key built from the list id. save, load and clearCache all use that same
 * key, so a page saved for one list is loaded only for that list. The stream is the entry list
 * followed by Info's four fields; serializeTo writes them and CREATOR reads them back in the same
 * order.
 */
package com.vk.dto.newsfeed

import com.vk.common.cache.SerializerCache
import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.entries.NewsEntry
import io.reactivex.Observable

/**
 * A feed list's page kept on disk (SerializerCache, a file per list): its entries and where and
 * when it was loaded, so that the feed shows it at once on the next start.
 */
class NewsfeedData(private val entries: List<NewsEntry>, private val info: Info) : Serializer.StreamParcelableAdapter() {

    fun getEntries(): List<NewsEntry> = entries

    fun getInfo(): Info = info

    /** Where the page's next one starts, when it was loaded (ms) and whether it is of the smart feed. */
    class Info(private val nextFrom: String?, private val time: Long, private val smartNews: Boolean, private val history: List<String>) {
        fun getNextFrom(): String? = nextFrom
        fun getTime(): Long = time
        fun isSmartNews(): Boolean = smartNews
        fun getHistory(): List<String> = history
    }

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelableList(entries)
        s.writeString(info.getNextFrom())
        s.writeLong(info.getTime())
        s.writeBoolean(info.isSmartNews())
        s.writeStringList(info.getHistory())
    }

    companion object {
        /**
         * List 0 maps to "newsfeed:cache:list:0". Changing this format leaves pages already stored
         * under the old keys unreachable.
         */
        private fun key(listId: Int) = "newsfeed:cache:list:$listId"

        /** The kept page of list listId (none emitted when nothing is kept). */
        @JvmStatic
        fun load(listId: Int): Observable<NewsfeedData> = SerializerCache.load(key(listId))

        @JvmStatic
        fun save(listId: Int, data: NewsfeedData) = SerializerCache.save(key(listId), data)

        /** Drops the kept page of list listId (of the smart feed or not: a list keeps one page). */
        @JvmStatic
        fun clearCache(listId: Int, isSmartNews: Boolean) = SerializerCache.remove(key(listId))

        @JvmField
        val CREATOR = object : Serializer.Creator<NewsfeedData>() {
            override fun createFromSerializer(s: Serializer): NewsfeedData {
                val entries = s.readStreamParcelableList<NewsEntry>(NewsEntry::class.java.classLoader) ?: arrayListOf()
                // Kotlin evaluates these arguments left to right, and that is what keeps the reads
                // in serializeTo's order. A missing history list becomes empty, just as a missing
                // entry list does.
                return NewsfeedData(entries, Info(s.readString(), s.readLong(), s.readBoolean(), s.readStringList() ?: emptyList()))
            }

            override fun newArray(size: Int): Array<NewsfeedData?> = arrayOfNulls(size)
        }
    }
}
