/*
 * Decides from the view type alone whether a feed row autoplays; no holder instance is needed for
 * the check.
 */
package com.vtosters.lite.ui.holder.video

/** The feed's rows that play their video in the list as it scrolls. */
abstract class BaseAutoPlayHolder {

    companion object {
        /** Whether rows of [viewType] play in the list: the video row (58) and the ad's video snippet (71). */
        @JvmStatic
        fun supportsAutoPlay(viewType: Int): Boolean = viewType == 58 || viewType == 71
    }
}
