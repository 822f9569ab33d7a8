/*
 * An immutable holder of a feed list id, its source and its referrer, read through plain getters.
 */
package com.vk.newsfeed.contracts

/** Which feed list the feed shows (0: the main one), with the source and the ref it asks newsfeed.get with. */
class NewsfeedState(private val listId: Int, private val source: String, private val fromRef: String) {
    fun getListId(): Int = listId

    fun getSource(): String = source

    fun getFromRef(): String = fromRef
}
