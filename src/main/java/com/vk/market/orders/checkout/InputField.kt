package com.vk.market.orders.checkout

/**
 * A field of the delivery form. Its texts may be null; id, type, data, isRequired and enabled are
 * always set.
 */
data class InputField(
    val id: String,
    val type: InputType,
    val title: String?,
    val hint: String?,
    val description: String?,
    val error: String?,
    val errorOptions: ErrorOptions?,
    val regex: String?,
    val isRequired: Boolean,
    val validationState: ValidationState?,
    val enabled: Boolean,
    val data: FieldData
)
