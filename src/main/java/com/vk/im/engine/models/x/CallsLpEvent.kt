package com.vk.im.engine.models.x

/** A long-poll update for calls. */
interface CallsLpEvent : LpEvent
