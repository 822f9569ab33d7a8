/*
 * Enumerates three share origins: a button, a message action and a selection action.
 */
package com.vk.im.ui.reporters;

public enum ShareType {
    BUTTON,
    MSG_ACTION,
    SELECTION_ACTION
}
