/*
 * A contract for single-selection lists. select does the work, and selectItem is a default entry
 * point that only forwards to it; implementors may override it for calls from outside the list.
 */
package com.vk.attachpicker.base;

/**
 * A list in which one item at a time is selected.
 */
public interface SingleChoiceSelectionProvider<T, VH> {

    /** Selects the item at position (shown by holder, when it is on screen); true when it is selected. */
    boolean select(T item, int position, VH holder);

    int getSelectedPosition();

    /** Selects the item at position from outside the list (item and holder may be null). */
    default boolean selectItem(T item, int position, VH holder) {
        return select(item, position, holder);
    }
}
