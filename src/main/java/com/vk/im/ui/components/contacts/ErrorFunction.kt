package com.vk.im.ui.components.contacts

import io.reactivex.functions.Function

/**
 * Pairs the error with a flag that is true only when the error is non-null.
 */
internal object ErrorFunction : Function<ContactsModelState, kotlin.Pair<Throwable?, Boolean>> {
    override fun apply(t: ContactsModelState): kotlin.Pair<Throwable?, Boolean> {
        return t.error to (t.error != null)
    }
}
