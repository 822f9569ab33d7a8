/*
 * Link span holding a URL string, with value equality on that string alone.
 */
package com.vk.im.ui.formatters.linkparser.spans

class UrlSpan(val url: String?) : BaseLinkSpan() {
    override fun toString(): String {
        return "UrlSpan(url=$url)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlSpan) return false
        return url == other.url
    }

    override fun hashCode(): Int {
        // A null URL hashes to 0, so equal spans always share a hash.
        return url?.hashCode() ?: 0
    }
}
