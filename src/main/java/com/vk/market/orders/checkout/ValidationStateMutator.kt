/*
 * Mutator that copies a field with the given error text and the validation state held in a shared
 * reference.
 */
package com.vk.market.orders.checkout

import kotlin.jvm.internal.Ref

internal class ValidationStateMutator(
        private val state: Ref.ObjectRef<ValidationState>,
        private val errorForState: String?) : Function1<InputField, InputField> {

    /**
     * state.element is read on each call, so a later change to the reference applies to the fields
     * mutated after it.
     */
    override operator fun invoke(info: InputField): InputField = info.copy(
            error = errorForState,
            validationState = state.element)
}
