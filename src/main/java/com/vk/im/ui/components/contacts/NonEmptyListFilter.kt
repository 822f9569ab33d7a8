/*
 * An RxJava predicate that lets through only lists of integers with at least one element.
 */
package com.vk.im.ui.components.contacts

import io.reactivex.functions.Predicate

private object NonEmptyListFilter : Predicate<List<Int>> {
    override fun test(t: List<Int>): Boolean {
        return t.isNotEmpty()
    }
}
