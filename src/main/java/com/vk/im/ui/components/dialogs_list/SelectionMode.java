/*
 * Modes the dialogs list callbacks switch on to route dialog selection.
 */
package com.vk.im.ui.components.dialogs_list;

public enum SelectionMode {
    OPEN,
    CHOOSE
}
