package com.vk.im.engine.models.messages

/**
 * Holds three integer counters as an immutable value, each defaulting to zero, compared and hashed
 * field by field.
 */
class MsgCounters(
        val msgUnread: Int = 0,
        val msgRequests: Int = 0,
        val businessNotify: Int = 0
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgCounters) return false
        if (msgUnread != other.msgUnread) return false
        if (msgRequests != other.msgRequests) return false
        if (businessNotify != other.businessNotify) return false
        return true
    }

    /**
     * For counters 1, 2 and 3 the hash is 31 * (31 * 1 + 2) + 3 = 1026.
     */
    override fun hashCode(): Int {
        var result = msgUnread
        result = 31 * result + msgRequests
        result = 31 * result + businessNotify
        return result
    }

    override fun toString(): String {
        return "MsgCounters(msgUnread=$msgUnread, msgRequests=$msgRequests, businessNotify=$businessNotify)"
    }
}
