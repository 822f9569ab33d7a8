package com.vk.im.engine.models.x

/** One update that the long poll reported (a message added, read, edited, a dialog changed ...). */
interface LpEvent
