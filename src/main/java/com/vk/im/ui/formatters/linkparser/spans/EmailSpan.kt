/*
 * Link span holding an email string, with value equality on that string alone.
 */
package com.vk.im.ui.formatters.linkparser.spans

class EmailSpan(val email: String?) : BaseLinkSpan() {
    override fun toString(): String {
        return "EmailSpan(email=$email)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmailSpan) {
            return false
        }
        return email == other.email
    }

    override fun hashCode(): Int {
        // A null email hashes to 0, so spans that are equal always share a hash.
        return email?.hashCode() ?: 0
    }
}
