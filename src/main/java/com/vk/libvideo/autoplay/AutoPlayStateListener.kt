/*
 * Implements StateListener without adding or overriding any member of its own.
 */
package com.vk.libvideo.autoplay

import com.vk.media.player.StateListener

class AutoPlayStateListener : StateListener
