/*
 * Holds the immutable parameters for loading one page of message history, built only through the
 * nested Builder. The Builder collects the values through chained setters, and build() passes the
 * Builder to the private constructor. That constructor validates the values and then copies them
 * into read-only fields. The Builder starts with dialogId 0, limit 0, mode MsgHistoryLoadMode,
 * order ASC, source CACHE, no network wait and a null changerTag. A caller must therefore set at
 * least a valid dialogId and a limit of 1 or more. Equality compares all seven fields.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.internal.Validation
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Order
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight

/**
 * Аргументы для загрузки истории сообщений.
 *
 * Опорная точка для загрузки очередной порции истории - конкретный режим получения сообщений
 * [MsgHistoryLoadModeBase]
 *
 * Параметр [dialogId] должен быть корректным идентификатором диалога, [limit] - не меньше 1.
 *
 * @property dialogId Идентификатор диалога.
 * @property mode Режим получения сообщений.
 * @property limit Максимальное число сообщений.
 * @property orderBy Порядок выборки сообщений.
 * @property source Источник данных.
 * @property isAwaitNetwork Флаг ожидания сети.
 * @property changerTag Метка источника запроса
 */
class MsgHistoryGetArgs private constructor(builder: Builder) {

    /**
     * Copied from the Builder at construction, so changing the Builder afterwards does not alter
     * an args object that is already built.
     */
    val dialogId: Int
    val mode: MsgHistoryLoadModeBase
    val limit: Int
    val source: Source
    val orderBy: Order
    val isAwaitNetwork: Boolean
    val changerTag: Any?

    class Builder {
        private var dialogId = 0
        private var mode: MsgHistoryLoadModeBase = MsgHistoryLoadMode
        // The default of 0 fails validation, so build() throws unless setLimit is given 1 or more.
        private var limit = 0
        private var orderBy: Order
        private var source: Source
        private var isAwaitNetwork = false
        private var changerTag: Any? = null

        // Sets the defaults for orderBy and source. The Builder has no setter for orderBy, so
        // every built args object has Order.ASC.
        init {
            Weight.default
            val direction = Direction.BEFORE
            orderBy = Order.ASC
            source = Source.CACHE
        }

        fun setDialogId(dialogId: Int): Builder {
            this.dialogId = dialogId
            return this
        }

        fun setMode(mode: MsgHistoryLoadModeBase): Builder {
            this.mode = mode
            return this
        }

        fun setLimit(limit: Int): Builder {
            this.limit = limit
            return this
        }

        fun setSource(source: Source): Builder {
            this.source = source
            return this
        }

        fun setChangerTag(changerTag: Any?): Builder {
            this.changerTag = changerTag
            return this
        }

        fun setAwaitNetwork(isAwaitNetwork: Boolean): Builder {
            this.isAwaitNetwork = isAwaitNetwork
            return this
        }

        // Can throw IllegalArgumentException, because the constructor validates the Builder's
        // current values.
        fun build(): MsgHistoryGetArgs {
            return MsgHistoryGetArgs(this)
        }

        fun getChangerTag(): Any? = changerTag

        fun getDialogId(): Int = dialogId

        fun getLimit(): Int = limit

        fun getMode(): MsgHistoryLoadModeBase = mode

        fun getOrderBy(): Order = orderBy

        fun getSource(): Source = source

        fun isAwaitNetwork(): Boolean = isAwaitNetwork
    }

    init {
        // Validation runs before any field is assigned, so an invalid Builder never produces an
        // instance.
        validate(builder)
        dialogId = builder.getDialogId()
        mode = builder.getMode()
        limit = builder.getLimit()
        orderBy = builder.getOrderBy()
        source = builder.getSource()
        isAwaitNetwork = builder.isAwaitNetwork()
        changerTag = builder.getChangerTag()
    }

    private fun validate(builder: Builder) {
        if (!Validation.isValidDialogId(builder.getDialogId())) {
            throw IllegalArgumentException("Illegal dialogId value: " + builder.getDialogId())
        }
        // For example, setLimit(0) makes build() throw with the message "Illegal limit value: 0".
        if (builder.getLimit() < 1) {
            throw IllegalArgumentException("Illegal limit value: " + builder.getLimit())
        }
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is MsgHistoryGetArgs -> return false
        }
        other as MsgHistoryGetArgs
        when {
            dialogId != other.dialogId -> return false
            mode != other.mode -> return false
            limit != other.limit -> return false
            source != other.source -> return false
            orderBy != other.orderBy -> return false
            isAwaitNetwork != other.isAwaitNetwork -> return false
            changerTag != other.changerTag -> return false
        }
        return true
    }

    /**
     * Combines the fields with the multiplier 31. It leaves out changerTag, which still keeps it
     * consistent with equals, because objects that are equal produce the same hash.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + mode.hashCode()
        result = 31 * result + limit
        result = 31 * result + source.hashCode()
        result = 31 * result + orderBy.hashCode()
        result = 31 * result + isAwaitNetwork.hashCode()
        return result
    }

    /**
     * Prints every field except changerTag.
     */
    override fun toString(): String =
        "MsgHistoryGetArgs(" +
                "dialogId=$dialogId, " +
                "mode=$mode, " +
                "limit=$limit, " +
                "source=$source, " +
                "orderBy=$orderBy, " +
                "isAwaitNetwork=$isAwaitNetwork" +
                ")"
}
