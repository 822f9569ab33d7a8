/*
 * Pulls the host out of a URL in a single character scan and appends it to a builder the caller
 * passes in.
 */
package com.vk.im.ui.formatters

import com.vk.core.util.ThreadLocalDelegate

object SiteNameExtractor {

    private val sb by ThreadLocalDelegate.threadLocal { StringBuilder() }

    // Appends the host part of the url: the text after "//" up to the next '/', '?' or '#'
    @JvmStatic
    fun appendHost(url: CharSequence, sb: StringBuilder) {
        var slashcount = 0
        var firstslash = true
        var hostappended = false
        var i = 0
        val l = url.length
        while (i < l) {
            val ch = url[i]
            if (ch == '?' || ch == '#') break
            if (ch == '/') {
                if (firstslash) {
                    slashcount++
                    if (slashcount == 2) {
                        firstslash = false
                        hostappended = true
                    }
                } else break
            } else if (hostappended) {
                sb.append(ch)
            }
            i++
        }
    }
}
