package com.vk.im.engine.reporters;

/**
 * С какого экрана произошло переключение бара с диалогами
 */
public enum DialogsFilterChangeSource {
    /**
     * The first two values are control sources. The last two tell whether the list had items.
     */
    SELECTOR, BOTTOM_NAVIGATION, LIST_WITH_ITEMS, LIST_EMPTY
}
