package com.vk.music.restriction

/** Restriction messages waiting to be shown, in arrival order. */
class MusicMessageQueue
