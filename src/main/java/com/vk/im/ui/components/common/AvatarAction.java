/*
 * Choices for a chat avatar: replace it from the gallery or camera, or remove it.
 */
package com.vk.im.ui.components.common;

public enum AvatarAction {
    CHANGE_BY_GALLERY,
    CHANGE_BY_CAMERA,
    REMOVE,
}
