/*
 * Checks a text field against a pattern given as a string, compiling it once in the constructor
 * and matching the whole text on each validate call.
 */
package com.vk.market.orders.checkout;

import com.vk.metrics.eventtracking.VkTracker;

import kotlin.text.Regex;

public final class RegexValidator extends FieldValidator {
    private final Regex pattern;

    /**
     * A pattern that fails to compile is logged and stored as null, so this validator then reports
     * NORMAL for every value.
     */
    public RegexValidator(String regex) {
        Regex compiled;
        try {
            compiled = new Regex(regex);
        } catch (Exception e) {
            // The failure goes to VkTracker, and construction still succeeds.
            VkTracker.logException(e);
            compiled = null;
        }
        this.pattern = compiled;
    }

    // A non-empty text value that the pattern does not accept is reported as invalid.
    @Override
    public ValidationState validate(InputField data) {
        FieldData value = data.getData();
        // Only edit-text data is checked; any other data kind counts as empty and passes.
        TextFieldData editTextData = value instanceof TextFieldData ? (TextFieldData) value : null;
        // Stays null when the data is not TextFieldData or holds no text.
        String str = null;
        if (editTextData != null) {
            CharSequence text = editTextData.getValue();
            if (text != null) {
                str = text.toString();
            }
        }
        // Null or empty text is left to the required-field check and is never reported here.
        if (str == null || str.length() == 0) {
            return ValidationState.NORMAL;
        }
        Regex regex = this.pattern;
        // Kotlin's Regex.matches needs the whole text to match: with \d{6}, "123456" passes, while
        // "12345" and "a123456" are INVALID.
        if (regex == null || regex.matches(str)) {
            return ValidationState.NORMAL;
        }
        return ValidationState.INVALID;
    }
}
