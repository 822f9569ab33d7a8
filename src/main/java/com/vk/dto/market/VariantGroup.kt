package com.vk.dto.market

/** The variants of a good along one property (size, colour...); each variant is a good of its own. */
class VariantGroup(val name: String?, val variants: List<Variant>) {
    class Variant(val name: String, val itemId: Int?, val isSelected: Boolean, val isUnavailable: Boolean)
}
