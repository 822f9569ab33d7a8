/*
 * Turns a selected position into the item at that index of actionsToShow and passes it to the
 * optional listener. An out-of-range index throws.
 */
package com.vk.im.ui.components.viewcontrollers.popup

private class DialogActionsListener(
        private val onSelectListener: ((Any?) -> Unit)?,
        private val actionsToShow: List<Any>
) : (Int) -> Unit {
    override operator fun invoke(whichItem: Int) {
        onItemSelected(whichItem)
    }

    fun onItemSelected(whichItem: Int) {
        onSelectListener?.invoke(actionsToShow[whichItem])
    }
}
