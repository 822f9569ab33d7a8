/*
 * Holds only the arguments key under which the live-stream list receives the kind of stream
 * chosen.
 */
package com.vtosters.lite.fragments.lives

/**
 * The list of live streams (LivePostListPresenter's screen) is in no file of the tree; what stands
 * here is the key its arguments give the chosen kind of streams under.
 */
object LivesPostListFragment {
    const val STREAM_FILTER_KEY = "stream_filter"
}
