/*
 * One row of the menu list: view type, id and bound object, plus a mutable state. Equality and
 * hash use only the three constructor values, so changing state never changes them.
 */
package com.vk.menu

class MenuViewItem(val itemViewType: Int, val itemId: Int, val bindObject: Any?) {
    /**
     * Card position flags; see CardSpacingDecoration for the bit meanings.
     */
    var state: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is MenuViewItem) {
                if (itemViewType == other.itemViewType && itemId == other.itemId && bindObject == other.bindObject) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null bindObject contributes 0 to the hash.
        return (itemViewType * 31 + itemId) * 31 + (bindObject?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "MenuViewItem(itemViewType=$itemViewType, itemId=$itemId, bindObject=$bindObject)"
    }
}
