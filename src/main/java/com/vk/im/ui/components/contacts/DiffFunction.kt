/*
 * Computes a DiffUtil result between two consecutive item lists from the buffer(2, 1) window in
 * ContactsModel and returns the newer list together with it. t[0] is the older list and t[1] the
 * newer one, so the window must hold two lists.
 */
package com.vk.im.ui.components.contacts

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.ui.components.contacts.vc.ContactsDiffCallback
import com.vk.im.ui.views.adapter_delegate.ListItem
import io.reactivex.functions.Function

/**
 * Функция перевода данных в diff_util
 */
internal object DiffFunction : Function<List<List<ListItem>>, kotlin.Pair<List<ListItem>, DiffUtil.DiffResult>> {
    override fun apply(t: List<List<ListItem>>): kotlin.Pair<List<ListItem>, DiffUtil.DiffResult> {
        val previous = t[0]
        val next = t[1]
        val diff = DiffUtil.calculateDiff(ContactsDiffCallback(previous, next))
        return kotlin.Pair(next, diff)
    }
}
