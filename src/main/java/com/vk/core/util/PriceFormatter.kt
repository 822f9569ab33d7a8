/*
 * Turns an amount in hundredths into a decimal text without trailing zeros, followed by the
 * currency name when one is given. The Double and Int overloads convert and forward to the Long
 * format.
 */
package com.vk.core.util

import java.math.BigDecimal

/** Writes prices: the amount (in hundredths of the currency) and the currency's name. */
class PriceFormatter {

    /** [amount] in hundredths; a zero amount gives an empty text unless [showWhenZero]. */
    @JvmOverloads
    fun format(amount: Long, currency: String?, showWhenZero: Boolean = false): CharSequence {
        // Only zero is hidden; a negative amount prints with its minus sign.
        if (amount == 0L && !showWhenZero) return ""
        // Scale 2 makes 12990 read as 129.90, and stripping zeros gives "129.9"; toPlainString
        // turns 1000 hundredths into "10", not "1E+1".
        val value = BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString()
        // A null or empty currency leaves the bare number, with no trailing space.
        return if (currency.isNullOrEmpty()) value else "$value $currency"
    }

    /** [amount] in whole units of the currency (129.9). */
    fun format(amount: Double, currency: String?): CharSequence = format(Math.round(amount * 100), currency)

    /** [format] of a price given in whole hundredths as an Int (a product's). */
    fun formatPrice(amount: Int, currency: String?, showWhenZero: Boolean): CharSequence = format(amount.toLong(), currency, showWhenZero)
}
