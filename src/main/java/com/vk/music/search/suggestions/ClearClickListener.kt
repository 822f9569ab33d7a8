/*
 * Forwards a click on any view to the given ResetListener's reset.
 */
package com.vk.music.search.suggestions

import android.view.View

internal class ClearClickListener(private val resetListener: MusicSearchSuggestionsContainer.ResetListener) : View.OnClickListener {
    override fun onClick(view: View) {
        resetListener.reset()
    }
}
