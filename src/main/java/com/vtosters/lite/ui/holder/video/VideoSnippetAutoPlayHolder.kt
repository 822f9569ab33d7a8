package com.vtosters.lite.ui.holder.video

import android.view.ViewGroup

/** An ad's video snippet (view type 71): the video row with no title (its footer row gives the ad's). */
class VideoSnippetAutoPlayHolder(parent: ViewGroup) : VideoSimpleHolder(parent, false)
