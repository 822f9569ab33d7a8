/*
 * Checks only emptiness: an empty field fails with EMPTY_REQUIRED, which RegexValidator never
 * reports, because it passes empty text.
 */
package com.vk.market.orders.checkout;

/**
 * Marks a field as required: an empty value fails and anything else passes.
 */
public final class RequiredFieldValidator extends FieldValidator {
    @Override
    public ValidationState validate(InputField data) {
        // Emptiness is decided by the value's own isEmpty, not by any text it holds.
        return data.getData().isEmpty() ? ValidationState.EMPTY_REQUIRED : ValidationState.NORMAL;
    }
}
