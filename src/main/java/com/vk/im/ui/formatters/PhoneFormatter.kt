/*
 * Turns a raw phone string into display text by keeping only its digits and formatting them with
 * Android's PhoneNumberUtils under a leading plus. When that yields null or an empty string, it
 * falls back to fixed digit grouping instead. In both cases hyphens in the result become spaces.
 */
package com.vk.im.ui.formatters

import android.telephony.PhoneNumberUtils

class PhoneFormatter {

    fun format(text: String?): CharSequence {
        // Every non-digit, including a typed '+', is dropped, so null or digit-free input returns
        // an empty string.
        val formattedText = text?.replace("[^\\d]".toRegex(), "")
        if (formattedText.isNullOrEmpty()) {
            return ""
        }
        val phone = formattedText.let {
            formatWithPlus(it).orEmpty()
                .ifEmpty { formatGrouped(it) }
                .replace('-', ' ')
        }

        return phone
    }

    // Splits numbers longer than 10 digits into "+X XXX XXX XX XX" style groups
    private fun formatGrouped(formattedText: String): String {
        if (formattedText.length > 10) {
            // Offsets count from the end, so only the leading country part grows; for 11 digits
            // they are 1, 4, 7 and 9, turning 79123456789 into +7 912 345 67 89.
            val splitsInd = arrayOf(-10, -7, -4, -2).map {
                it + formattedText.length
            }
            var prevInd = 0
            val phoneParts = ArrayList<String>(splitsInd.size + 1)
            for (ind in splitsInd) {
                phoneParts += formattedText.substring(prevInd, ind)
                prevInd = ind
            }
            phoneParts += formattedText.substring(prevInd)
            return "+" + phoneParts.joinToString(" ")
        } else {
            // Ten digits or fewer come back unchanged and without a plus.
            return formattedText
        }
    }

    private fun formatWithPlus(formattedText: String): String? {
        val textWithPlus = when (formattedText.startsWith("+")) {
            true -> formattedText
            false -> "+$formattedText"
        }
        return PhoneNumberUtils.formatNumber(textWithPlus, "")
    }
}
