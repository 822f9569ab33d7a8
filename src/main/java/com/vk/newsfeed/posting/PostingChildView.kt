/*
 * Lifecycle for a composer section: onViewCreated must be implemented, while onDestroyView is
 * optional and does nothing by default.
 */
package com.vk.newsfeed.posting

import android.view.View

/**
 * One part of the composer's screen (header, text, poster, attachments, settings, bottom panel),
 * driven by a presenter P: it finds its views when the screen's view is made and lets them go when
 * it is destroyed.
 */
interface PostingChildView<P> {
    fun onViewCreated(view: View)

    fun onDestroyView() {}
}
