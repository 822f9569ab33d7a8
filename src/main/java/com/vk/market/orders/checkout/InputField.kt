package com.vk.market.orders.checkout

/**
 * Most properties may be null, so consumers must handle missing id, type or data; isRequired and
 * enabled are always set.
 */
data class InputField(
    val id: String?,
    val type: InputType?,
    val title: String?,
    val hint: String?,
    val description: String?,
    val error: String?,
    val errorOptions: ErrorOptions?,
    val regex: String?,
    val isRequired: Boolean,
    val validationState: ValidationState?,
    val enabled: Boolean,
    val data: FieldData?
)
