/*
 * Models a bot keyboard as rows of buttons plus an author, one-time and inline flags and a column
 * count, and serializes it to a stream. The init block flattens the rows once, in row order, into
 * flatButtons, and getButton, getRow and buttonsMatch all share that single running numbering.
 * copy rebuilds the keyboard through copyWith with each button copied. isEqualTo differs from
 * equals by comparing the flattened button sequence and matching Loadable buttons by content. The
 * row count is written before the rows so the reader knows how many lists to read back.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/**
 * Представление клавиатуры бота в диалоге
 */
class BotKeyboard(
    val author: Member?,
    val oneTime: Boolean,
    val inline: Boolean = false,
    val columnCount: Int,
    val buttons: List<List<BotButton>>
) : Serializer.StreamParcelableAdapter() {

    /**
     * Computed on first access and then cached.
     */
    val spanCount: Int by lazy { computeSpanCount() }

    /**
     * Filled in the init block by joining the rows, so rows [[a, b], [c]] give [a, b, c].
     */
    val flatButtons: List<BotButton>

    val rowCount: Int
        get() = buttons.size

    fun copyWith(
        author: Member? = this.author,
        oneTime: Boolean = this.oneTime,
        inline: Boolean = this.inline,
        columnCount: Int = this.columnCount,
        buttons: List<List<BotButton>> = this.buttons
    ) = BotKeyboard(author, oneTime, inline, columnCount, buttons)

    /**
     * Keeps the author, flags and column count, but gives every row a new list of button.copy()
     * results.
     */
    fun copy() = copyWith(buttons = copyButtons())

    /**
     * Requires the exact same runtime class, unlike equals, which accepts any BotKeyboard.
     */
    fun isEqualTo(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BotKeyboard

        if (author != other.author) return false
        if (oneTime != other.oneTime) return false
        if (inline != other.inline) return false
        if (columnCount != other.columnCount) return false
        return buttonsMatch(other)
    }

    // сквозной индекс по рядам, в том же порядке, что и flatButtons
    fun getButton(index: Int): BotButton = flatButtons[index]

    // ряд, в котором находится кнопка с данным номером при сквозной нумерации по рядам
    fun getRow(position: Int): List<BotButton> {
        // Walks the rows while summing their sizes. For row sizes [2, 3] and position 3: rowEnd
        // starts at 2, and 3 > 1 moves to row 1 with rowEnd 5; 3 > 4 is false, so row 1 is
        // returned. An empty row leaves rowEnd unchanged and is skipped. A position at or past the
        // total button count, or a keyboard with no rows, throws IndexOutOfBoundsException.
        var rowIndex = 0
        var rowEnd = buttons[rowIndex].size
        while (position > rowEnd - 1) {
            rowIndex++
            rowEnd += buttons[rowIndex].size
        }
        return buttons[rowIndex]
    }

    /**
     * The product of all row sizes, which every row size divides. For rows of 2 and 3 buttons it
     * is 6. An empty row makes the product 0, and no rows leave it at 1; both end as 1.
     */
    private fun computeSpanCount(): Int =
        buttons.fold(1) { acc, buttons -> acc * buttons.size }.coerceAtLeast(1)

    private fun copyButtons() = buttons.map { row -> row.map { button -> button.copy() } }

    /**
     * Checking sizes first keeps the index into other.flatButtons in range. The comparison ignores
     * row boundaries, so [[a, b]] matches [[a], [b]]. Loadable buttons only need the same content,
     * and all other buttons must be equal.
     */
    fun buttonsMatch(other: BotKeyboard) = flatButtons.size == other.flatButtons.size &&
        flatButtons.withIndex().all { (index, button) ->
            when (button) {
                is BotButton.Loadable -> button.isSameContent(other.flatButtons[index])
                else -> button == other.flatButtons[index]
            }
        }

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(author)
        s.writeBoolean(oneTime)
        s.writeBoolean(inline)
        s.writeInt(columnCount)
        // The row count goes first so that createFromSerializer knows how many row lists to read.
        s.writeInt(buttons.size)
        for (it in buttons) {
            s.writeStreamParcelableList(it)
        }
    }

    init {
        val flatButtons = mutableListOf<BotButton>()
        for (it in buttons) {
            flatButtons.addAll(it)
        }

        this.flatButtons = flatButtons
    }

    /**
     * Compares the nested rows directly, so here the row structure counts, unlike in buttonsMatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BotKeyboard) {
            return false
        }

        return author == other.author &&
            oneTime == other.oneTime &&
            inline == other.inline &&
            columnCount == other.columnCount &&
            buttons == other.buttons
    }

    override fun hashCode(): Int {
        var result = author?.hashCode() ?: 0
        result = 31 * result + (if (oneTime) 1 else 0)
        result = 31 * result + (if (inline) 1 else 0)
        result = 31 * result + columnCount
        result = 31 * result + buttons.hashCode()
        return result
    }

    override fun toString(): String {
        return "BotKeyboard(author=$author, oneTime=$oneTime, inline=$inline, " +
            "columnCount=$columnCount, buttons=$buttons)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BotKeyboard>() {
            override fun createFromSerializer(s: Serializer): BotKeyboard {
                // The author may be null in the stream.
                val author = s.readStreamParcelable<Member>(Member::class.java.classLoader)
                val oneTime = s.readBoolean()
                val inline = s.readBoolean()
                val columnCount = s.readInt()
                // The row count was written just before the rows, so each loop pass reads one row
                // list.
                val rows = s.readInt()

                val buttons = mutableListOf<List<BotButton>>()
                for (i in 0 until rows) {
                    // The !! calls throw if the class loader or a row list is null; toList makes a
                    // separate copy of each row.
                    buttons.add(s.readStreamParcelableArrayList<BotButton>(BotButton::class.java.classLoader!!)!!.toList())
                }
                return BotKeyboard(author, oneTime, inline, columnCount, buttons)
            }

            override fun newArray(size: Int): Array<BotKeyboard?> {
                return arrayOfNulls(size)
            }
        }
    }
}
