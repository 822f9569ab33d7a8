/*
 * Extracts the loading flag from a ContactsState for observeLoading.
 */
package com.vk.im.ui.components.contacts

import io.reactivex.functions.Function

internal object LoadingFunction : Function<ContactsState, Boolean> {
    override fun apply(t: ContactsState): Boolean {
        return t.loading
    }
}
