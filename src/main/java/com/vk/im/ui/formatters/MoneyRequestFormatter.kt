/*
 * Builds money-request text from string resources. One method gives a single-line label, with the
 * amount after a middle dot when there is one. The other gives a transferred-of-total line filled
 * from the request's two amounts.
 */
package com.vk.im.ui.formatters

import android.content.Context
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.ui.R

/** A money request in one line: "money request" and the sum asked (the pinned bar's body). */
object MoneyRequestFormatter {

    @JvmStatic
    fun formatRequest(context: Context, request: MoneyRequest?): CharSequence {
        val label = context.getString(R.string.vkim_msg_money_request_single)
        // A null request, amount or text all collapse to an empty string, which leaves just the
        // label.
        val amount = request?.amount?.text.orEmpty()
        return if (amount.isBlank()) label else "$label · $amount"
    }

    /** How much of a chat's request was sent so far, of its total: "1 500 of 5 000 RUB". */
    @JvmStatic
    fun formatTransferredAmount(context: Context, request: com.vk.im.engine.models.content.MoneyRequestChat): CharSequence =
        context.getString(R.string.vkim_money_request_transferred, request.transferredAmount.text, request.totalAmount.text)
}
