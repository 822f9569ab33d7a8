package com.vk.stat.scheme

import java.util.Locale

/** Helpers over the statistics schema. */
object SchemeStatEx {

    /** The referrer that stands for [screen] in the events sent from it ("im"). */
    @JvmStatic
    fun refFor(screen: SchemeStat.EventScreen): String = screen.name.lowercase(Locale.US)
}
