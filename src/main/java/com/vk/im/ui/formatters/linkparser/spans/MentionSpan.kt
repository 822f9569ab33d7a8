/*
 * Link span pairing a mentioned member with an optional private title; equality needs both to
 * match, and the hash combines both.
 */
package com.vk.im.ui.formatters.linkparser.spans

import com.vk.im.engine.models.Member

class MentionSpan(val member: Member, private val title: String?) : BaseLinkSpan() {
    override fun toString(): String {
        return "MentionSpan(member=$member, title=$title)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MentionSpan) return false
        if (member != other.member) return false
        if (title != other.title) return false
        return true
    }

    /**
     * A null title contributes 0.
     */
    override fun hashCode(): Int {
        var result = member.hashCode()
        // Mixes the two hashes as 31 * h + t, for example h = 2 and t = 5 give 67; Int overflow
        // wraps silently.
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }
}
