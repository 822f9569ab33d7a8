/*
 * Mutator that puts a new string into text-like input fields.
 */
package com.vk.market.orders.checkout

internal class SetStringFieldMutator(private val value: String) : Function1<InputField, InputField> {
    override operator fun invoke(info: InputField): InputField {
        // Only TEXT, PHONE, TEXT_AREA and NUMBER fields that already hold TextFieldData change;
        // any other field is returned as it is.
        return if ((info.type != InputType.TEXT && info.type != InputType.PHONE && info.type != InputType.TEXT_AREA && info.type != InputType.NUMBER) || info.data !is TextFieldData) {
            info
        } else {
            val textData = TextFieldData(value)
            // A new value also clears the error and resets the validation state to NORMAL.
            info.copy(error = null, validationState = ValidationState.NORMAL, data = textData)
        }
    }
}
