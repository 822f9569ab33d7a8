package com.vk.im.ui.q.f;

/**
 * Marker interface with no members.
 */
public interface DialogsHeaderComponent {
}
