/*
 * Builds a new field list in which each field that passes the predicate goes through the mutator,
 * keeping the same order and size.
 */
package com.vk.market.orders.checkout

internal class UpdateFieldMapper(
    private val idMatches: Function1<InputField, Boolean>,
    private val mutator: Function1<InputField, InputField>
) : Function2<String, List<InputField>, List<InputField>> {
    override operator fun invoke(key: String, list: List<InputField>): List<InputField> {
        // The result is a fresh list, so the input list is never modified.
        val result = ArrayList<InputField>(list.size)
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            var info = iterator.next()
            // Every matching field is mutated, not just the first, so fields that share an id all
            // change.
            if (idMatches.invoke(info)) {
                info = mutator.invoke(info)
            }
            result.add(info)
        }
        return result
    }
}
