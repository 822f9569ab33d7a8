/*
 * Sealed family of keyboard layouts that share a width, each fixing its own height: 0 for
 * variable, 2 for double and 1 for sized. SizedLayout extends VariableHeightLayout, so a
 * VariableHeightLayout check also matches it.
 */
package com.vk.im.engine.models.conversations

sealed class BotKeyboardLayout(val width: Int) {

    abstract val height: Int

    open class VariableHeightLayout(val columns: Int, width: Int) : BotKeyboardLayout(width) {

        override val height: Int = 0
    }

    class DoubleHeightLayout(val columns: Int, width: Int) : BotKeyboardLayout(width) {

        override val height: Int = 2
    }

    class SizedLayout(columns: Int, val columns2: Int, width: Int) :
        VariableHeightLayout(columns, width) {
        override val height: Int = 1
    }

    companion object
}
