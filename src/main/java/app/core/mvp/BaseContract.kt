package app.core.mvp

/** The base of the composer's parts: each part is started and stopped with the screen. */
interface BaseContract
