package com.vtosters.lite.ui.holder.video

import android.view.ViewGroup

/** An ad's video snippet (view type 71): the video row that plays in the list, with no title (its footer row gives the ad's). */
class VideoSnippetAutoPlayHolder(parent: ViewGroup) : VideoAutoPlayHolder(parent, false)
