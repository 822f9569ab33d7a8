/*
 * Converts a selected position into the period of the DndPeriod at that index and reports that
 * number to the optional listener.
 */
package com.vk.im.ui.components.viewcontrollers.popup

private class DndPeriodSelectionListener(
        private val onSelectListener: ((Int) -> Unit)?,
        private val actions: List<DelegateDialogs.Companion.DndPeriod>
) : (Int) -> Unit {
    override operator fun invoke(whichItem: Int) {
        onItemSelected(whichItem)
    }

    fun onItemSelected(whichItem: Int) {
        onSelectListener?.invoke(actions[whichItem].period)
    }
}
