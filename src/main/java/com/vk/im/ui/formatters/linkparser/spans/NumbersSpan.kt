/*
 * Link span holding a numbers string, with value equality on that string alone.
 */
package com.vk.im.ui.formatters.linkparser.spans

class NumbersSpan(val numbers: String?) : BaseLinkSpan() {

    override fun toString(): String {
        return "NumbersSpan(numbers=$numbers)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NumbersSpan) return false
        return numbers == other.numbers
    }

    override fun hashCode(): Int {
        // A null numbers string hashes to 0, so spans that are equal always share a hash.
        return numbers?.hashCode() ?: 0
    }

}
