/*
 * Link span holding a phone string, with value equality on that string alone.
 */
package com.vk.im.ui.formatters.linkparser.spans

class PhoneSpan(val phone: String?) : BaseLinkSpan() {

    override fun toString(): String {
        return "PhoneSpan(phone=$phone)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhoneSpan) return false
        return phone == other.phone
    }

    override fun hashCode(): Int {
        // A null phone hashes to 0, so spans that are equal always share a hash.
        return phone?.hashCode() ?: 0
    }
}
