/*
 * Holds viewed post ids in an insertion-ordered set. loadIds merges the persisted ids in when the
 * load emits, markViewed moves an id to the newest end and evicts the oldest, and saveIds writes
 * the set back. During a merge, ids already in memory keep their place, so loaded ids land after
 * them and count as newer.
 */
package com.vk.newsfeed

import com.vk.common.cache.SerializerCache
import com.vk.core.extensions.SerializerExt
import com.vk.core.serialize.Serializer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Keeps the ids of viewed posts, at most 642 of them with the oldest dropped first,
 * and persists them in [SerializerCache].
 */
object NewsfeedViewPostCache {

    /**
     * A LinkedHashSet keeps insertion order, so its first element is the oldest id.
     */
    private val cachedIds = SetWrapper(LinkedHashSet())

    fun loadIds(): Disposable = SerializerCache.load<SetWrapper>("newsfeed:cache:view_post:ids").subscribe(Consumer { cachedIds.mergeFrom(it) }, ErrorTrackingConsumer)

    fun containsPostId(postId: String): Boolean = cachedIds.containsId(postId)

    /**
     * Int ids are matched by their decimal string, so 42 and "42" are one entry.
     */
    fun containsPostId(postId: Int): Boolean = containsPostId(postId.toString())

    fun saveIds() {
        SerializerCache.save("newsfeed:cache:view_post:ids", cachedIds)
    }

    fun markViewed(postId: String) {
        // Removing first moves a repeated id to the newest end; add alone would leave it in its
        // old place.
        if (cachedIds.containsId(postId)) cachedIds.removeId(postId)
        cachedIds.addPostId(postId)

        // Drops one id per call: the 643rd distinct id evicts the first one added.
        if (cachedIds.count() > 642) {
            cachedIds.oldestId()?.let {
                cachedIds.removeId(it)
            }
        }
    }

    internal class SetWrapper(private val ids: MutableSet<String>) : Serializer.StreamParcelableAdapter() {
        override fun serializeTo(s: Serializer) {
            s.writeStringList(ids.toList())
        }

        fun mergeFrom(s: SetWrapper) : Boolean = ids.addAll(s.ids)
        fun addPostId(postId: String): Boolean = ids.add(postId)
        fun containsId(postId: String): Boolean = ids.contains(postId)
        fun removeId(postId: String): Boolean = ids.remove(postId)
        fun count(): Int = ids.size
        fun oldestId(): String? = ids.firstOrNull()

        companion object {
            @JvmField
            val CREATOR: Serializer.Creator<SetWrapper> = object :  Serializer.Creator<SetWrapper>() {
                override fun newArray(size: Int) = arrayOfNulls<SetWrapper>(size)

                // only the most recent 642 ids are restored
                override fun createFromSerializer(s: Serializer) =
                    with(SerializerExt.readStringList(s)) {
                        val initialSize = size
                        // Keeps the newest ids at the end: with 700 stored, indices 58 through 699
                        // remain.
                        val initialList = if (initialSize > 642)
                            subList(initialSize - 642, initialSize)
                        else this
                        SetWrapper(LinkedHashSet(initialList))
                    }
            }
        }
    }
}
