/*
 * Shows the no-results row. It uses the item's text when present and the default string when the
 * text is null, then starts an entrance animation on the text.
 */
package com.vk.im.ui.components.msg_send.picker.noresults

import android.view.View
import android.widget.TextView
import com.vk.core.extensions.animateIn
import com.vk.im.ui.R
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

class NoResultsVh(
        view: View
) : ListItemViewHolder<NoResultsItem>(view) {

    private val textView: TextView = view.findViewById(R.id.vkim_content)

    override fun bind(item: NoResultsItem) {
        textView.text = item.text ?: textView.context.getString(R.string.vkim_picker_no_results)

        textView.animateIn(200, 100)
    }

    /**
     * Stops a running entrance animation, for example when the holder is reused for another item.
     */
    override fun cancelAnimation() {
        textView.animate().cancel()
    }
}
