/*
 * Link span holding a hashtag string, with value equality on that string alone.
 */
package com.vk.im.ui.formatters.linkparser.spans

class HashtagSpan(val hashtag: String?) : BaseLinkSpan() {
    override fun toString(): String {
        return "HashtagSpan(hashtag=$hashtag)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HashtagSpan) return false
        return hashtag == other.hashtag
    }

    override fun hashCode(): Int {
        // A null hashtag hashes to 0, so spans that are equal always share a hash.
        return hashtag?.hashCode() ?: 0
    }


}
