/*
 * Declares an internal sealed class with no members or subclasses.
 */
package com.vk.music.restriction

internal sealed class MusicMessageQueue2
