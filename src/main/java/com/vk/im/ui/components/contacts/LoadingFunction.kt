package com.vk.im.ui.components.contacts

import io.reactivex.functions.Function

/**
 * Extracts the loading flag from the state.
 */
internal object LoadingFunction : Function<ContactsModelState, Boolean> {
    override fun apply(t: ContactsModelState): Boolean {
        return t.loading
    }
}
