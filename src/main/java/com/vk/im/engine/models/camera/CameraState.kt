/*
 * Lists the camera modes, each paired with a fixed integer id.
 */
package com.vk.im.engine.models.camera

enum class CameraState(val id: Int) {
    PHOTO(1),
    VIDEO(2),
    STORY(3),
    REVERSE(4),
    LIVE(5);

    companion object
}
