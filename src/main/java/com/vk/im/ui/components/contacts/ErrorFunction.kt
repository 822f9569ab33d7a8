/*
 * Maps a ContactsState to its error, paired with whether that error is non-null, for
 * observeErrors.
 */
package com.vk.im.ui.components.contacts

import io.reactivex.functions.Function

internal object ErrorFunction : Function<ContactsState, kotlin.Pair<Throwable?, Boolean>> {
    override fun apply(t: ContactsState): kotlin.Pair<Throwable?, Boolean> {
        return t.error to (t.error != null)
    }
}
