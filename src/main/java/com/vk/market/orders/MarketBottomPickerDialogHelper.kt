/*
 * Shows a modal bottom sheet that lists DialogEntry rows, with an optional end action drawn in the
 * destructive color. show builds an adapter whose click listener runs an enabled entry's onClick
 * and then closes the sheet through a DialogHolder. The holder's dialog is set only after
 * builder.show() returns, so both close paths depend on that last step. The list is a RecyclerView
 * whose layout manager refuses child-rectangle scroll requests and whose rows are spaced by
 * DecorationProvider.
 */
package com.vk.market.orders

import android.content.Context
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.ContentSnapStrategyImpl
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.ui.MilkshakeDecoration
import com.vk.core.ui.MilkshakeProvider
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.layoutInflater
import com.vk.medianative.R

object MarketBottomPickerDialogHelper {
    fun show(
        context: Context,
        items: List<DialogEntry>,
        title: String?,
        actionText: String? = null,
        action: (() -> Unit)? = null
    ) {
        // Created before the sheet exists so the click lambdas can capture it; its dialog field is
        // filled in at the end of show.
        val dialog = DialogHolder()

        val adapter = createAdapter(context) {
            dialog.dismissDialog()
        }

        adapter.setItems(items)

        val snapStrategy = ContentSnapStrategyImpl(false).apply {
            setThreshold(0.1f)
        }
        val rv = RecyclerView(context).apply {
            isFocusable = false
            id = R.id.vk_bottom_picker_dialog_list

            this.adapter = adapter
            // Focus changes inside the list must not scroll it.
            layoutManager = object : LinearLayoutManager(context) {
                override fun requestChildRectangleOnScreen(
                    parent: RecyclerView,
                    child: View,
                    rect: Rect,
                    immediate: Boolean
                ): Boolean = false

                // Both overloads return false, so neither path scrolls the list toward a focused
                // child.
                override fun requestChildRectangleOnScreen(
                    parent: RecyclerView,
                    child: View,
                    rect: Rect,
                    immediate: Boolean,
                    focusedChildVisible: Boolean
                ): Boolean = false
            }

            val provider = DecorationProvider()
            addItemDecoration(
                MilkshakeDecoration().apply {
                    setProvider(provider)
                    setSpacing(Screen.dp(24))
                }
            )
        }

        val builder = ModalBottomSheet.Builder(context).apply {
            setTitle(title)
            setStyleAttr(2130968725)
            setView(rv)
            setSnapStrategy(snapStrategy)
            setExpanded(true)
            withoutPadding()
        }

        // With no actionText there is no end button, and action is never called even when one is
        // passed.
        if (actionText != null) {
            val buildText = SpannableStringBuilder()
                .append(actionText)
                .apply {
                    setSpan(
                        ForegroundColorSpan(VKThemeHelper.resolveColor(R.attr.shop_destructive)),
                        0,
                        actionText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            builder.setEndText(buildText)
            // Closes the sheet first, then runs the caller's action; if action is null the click
            // only closes it.
            builder.setOnEndClick {
                dialog.dismissDialog()
                action?.invoke()
            }
        }

        // Must stay last: dismissDialog reads this lateinit field, which is assigned only here.
        dialog.dialog = builder.show()
    }

    private fun createAdapter(
        context: Context,
        close: () -> Unit
    ): ModalAdapter<DialogEntry> {
        val layout = 2131558573

        val builder = ModalAdapter.Builder<DialogEntry>()
        builder.setLayout(layout, context.layoutInflater())
        builder.setBinder(object : ModalItemBinder<DialogEntry>() {
            // Lazy, so the tinted tick is built on the first bind of a selected row and then
            // reused for every later one.
            private val tick by lazy { VKThemeHelper.tintedDrawable(2131233525, R.attr.shop_accent) }

            override fun createReferrer(parent: View): ViewReferrer =
                ViewReferrer().apply { addView(parent.findViewById<View>(R.id.title)) }

            override fun bind(referrer: ViewReferrer, item: DialogEntry, position: Int) {
                (referrer.findView(R.id.title) as TextView).apply {
                    text = item.title

                    // Setting null on unselected rows clears a tick left over from a recycled
                    // view.
                    val compoundDrawable = if (item.selected) tick else null
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, compoundDrawable, null)

                    // highlighted is checked before enabled, so a highlighted but disabled row
                    // gets the highlight color while isEnabled stays false.
                    val textColor = when {
                        item.highlighted -> R.attr.shop_text_highlight
                        item.enabled -> R.attr.shop_text_primary
                        else -> R.attr.shop_text_disabled
                    }
                    setTextColor(VKThemeHelper.resolveColor(textColor))

                    isEnabled = item.enabled
                }
            }
        })
        builder.setListener(ItemClickListener(close))

        return builder.build()
    }

    private class DecorationProvider : MilkshakeProvider {
        /**
         * Only the first row gets extra top spacing; every row gets the same bottom spacing.
         */
        override fun getTopSpacing(position: Int): Int = if (position == 0) 3 else 0
        override fun getBottomSpacing(position: Int): Int = Screen.dp(4)
    }

    private class ItemClickListener(
        private val functions: () -> Unit
    ) : ModalAdapter.OnItemClickListener<DialogEntry> {

        override fun onItemClick(view: View, item: DialogEntry, position: Int) {
            // Clicks on disabled entries are ignored and leave the sheet open; enabled ones run
            // the entry's onClick before the sheet closes.
            if (item.enabled) {
                item.onClick.invoke()
                action()
            }
        }

        private fun action() {
            functions.invoke()
        }
    }

}
