/*
 * Predicate that is true for input fields whose id equals the given id, and it can be passed
 * anywhere a plain function is expected.
 */
package com.vk.market.orders.checkout

internal class IdMatcher(private val id: String) : Function1<InputField, Boolean> {
    fun matchesId(info: InputField): Boolean = info.id == id
    override operator fun invoke(info: InputField): Boolean = matchesId(info)
}
