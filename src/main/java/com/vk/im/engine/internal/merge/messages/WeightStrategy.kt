package com.vk.im.engine.internal.merge.messages

/** How a message written from here (not yet known to the server) is placed in its dialog's history. */
enum class WeightStrategy {
    /** After every message stored (its dialog goes to the top of the dialogs list). */
    FORCE_LATEST
}
