package app.core.queue.events

/** How far a money request in a chat got: how much is asked and gathered, and who paid. */
data class MoneyRequestUpdateEvent(
    val ownerId: Int,
    val localId: Int,
    val senderId: Int,
    val maxAmountValue: Long,
    val maxAmountCurrency: String,
    val maxAmountText: String,
    val currentAmountValue: Long,
    val currentAmountCurrency: String,
    val currentAmountText: String,
    val recipientsCount: Int,
    val recipientIds: List<Int>
)
