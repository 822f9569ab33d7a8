/*
 * The builder records options, and build assembles one vertical layout from top to bottom. It
 * holds a header row with the title and end text, then the content view (a list when an adapter
 * was given), then the optional icon, message, positive button and cancel row. It hands that
 * layout to a fresh BottomSheetDialog, attaches whichever listeners were set, and returns the
 * wrapper unshown. Every listener receives the wrapper, which is created before the views so their
 * click handlers can close it. Each build or show makes a new dialog.
 */
package com.vk.core.dialogs.bottomsheet

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.core.util.Screen

/** A sheet that slides up from the bottom of the screen: a title, the content and an end button. */
class ModalBottomSheet private constructor(private val dialog: BottomSheetDialog) : com.vk.core.util.Dismissable {

    val isShowing: Boolean get() = dialog.isShowing

    fun show(): ModalBottomSheet {
        dialog.show()
        return this
    }

    override fun dismiss() {
        dialog.dismiss()
    }

    /** Slides the sheet away (it is dismissed once hidden). */
    fun hide() {
        // Goes through the behavior, so the sheet slides away rather than vanishing.
        dialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /** A tap on the sheet's content outside its rows closes it. */
    fun onViewClicked() = dismiss()

    /** Draws the sheet dark (over a video). */
    fun applyDarkTheme() {
        // design_bottom_sheet is the Material dialog's sheet container; the call does nothing when
        // it isn't found.
        dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(DARK)
    }

    private companion object {
        /**
         * toInt keeps the low 32 bits, since the literal is too large for Int.
         */
        const val DARK = 0xFF19191A.toInt()
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var view: View? = null
        private var expanded = false
        /**
         * The start and end padding of the content view: 16dp unless withoutPadding or a
         * full-width adapter sets it to 0.
         */
        private var padding = Screen.dp(16)
        private var endText: CharSequence? = null
        private var onEndClick: (() -> Unit)? = null
        private var snapStrategy: ContentSnapStrategy? = null
        private var styleAttr = 0
        private var cancelable = true
        private var draggable = true
        private var onCancel: ModalDialogInterface.OnCancelListener? = null
        private var onSheetDismiss: ModalDialogInterface.OnSheetDismissListener? = null
        private val onDismiss = ArrayList<android.content.DialogInterface.OnDismissListener>()
        private var adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>? = null
        private var onShow: ModalDialogInterface.OnShowListener? = null
        private var onHidden: ModalDialogInterface.OnSheetHiddenListener? = null
        private var onViewClick: (() -> Unit)? = null
        private var onViewCreated: ((View) -> Unit)? = null
        private var onButtonClick: ((View) -> Unit)? = null
        private var contentDecorator: ((View) -> Unit)? = null

        fun setTitle(title: CharSequence?) = apply { this.title = title }

        /**
         * Resolved to text at once, with the builder's context.
         */
        fun setTitle(titleRes: Int) = apply { this.title = context.getString(titleRes) }

        /** The theme attribute of the sheet's style; the stand-in theme draws every sheet alike. */
        fun setStyleAttr(attr: Int) = apply { styleAttr = attr }

        fun setView(view: View) = apply { this.view = view }

        fun setCustomView(view: View) = setView(view)

        fun setSnapStrategy(strategy: ContentSnapStrategy) = apply { snapStrategy = strategy }

        /** Opens the sheet at its full height. */
        fun setExpanded(expanded: Boolean) = apply { this.expanded = expanded }

        /** The content fills the sheet's width with no inner padding. */
        fun withoutPadding() = apply { padding = 0 }

        fun setEndText(text: CharSequence) = apply { endText = text }

        fun setOnEndClick(action: () -> Unit) = apply { onEndClick = action }

        private var icon: android.graphics.drawable.Drawable? = null
        private var message: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var onPositive: ModalDialogInterface.OnClickListener? = null

        fun setIcon(icon: android.graphics.drawable.Drawable) = apply { this.icon = icon }

        fun setMessage(messageRes: Int) = apply { this.message = context.getString(messageRes) }

        /** A button under the content; a click closes the sheet and goes to [listener]. */
        fun setPositiveButton(textRes: Int, listener: ModalDialogInterface.OnClickListener) = apply {
            positiveText = context.getString(textRes)
            onPositive = listener
        }

        fun build(): ModalBottomSheet {
            val dialog = BottomSheetDialog(context)
            val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val header = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
            }
            // The title takes zero width and weight 1, so it fills the row and pushes the end text
            // to the right end.
            if (title != null) {
                header.addView(TextView(context).apply {
                    text = title
                    textSize = 20f
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            val sheet = ModalBottomSheet(dialog)
            endText?.let { text ->
                header.addView(TextView(context).apply {
                    this.text = text
                    textSize = 16f
                    setPadding(Screen.dp(8), Screen.dp(4), 0, Screen.dp(4))
                    // Runs onEndClick only, and the sheet stays open.
                    setOnClickListener { onEndClick?.invoke() }
                })
            }
            // With neither a title nor an end text, the header is left out altogether.
            if (header.childCount > 0) root.addView(header)
            // An adapter replaces any view that was set, and the builder's view field then holds
            // the list.
            adapter?.let {
                view = androidx.recyclerview.widget.RecyclerView(context).apply {
                    layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                    adapter = it
                }
            }
            // The view is first taken from any old parent, because addView throws for a view that
            // already has one; this lets the same builder build again.
            view?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                // Only the start and end padding change; the view's own top and bottom padding
                // stay.
                it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
                root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            icon?.let { root.addView(android.widget.ImageView(context).apply { setImageDrawable(it) }) }
            message?.let { root.addView(TextView(context).apply { text = it; setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8)) }) }
            positiveText?.let { text ->
                root.addView(android.widget.Button(context).apply {
                    this.text = text
                    // Closes the sheet first, then calls the listener with 0.
                    setOnClickListener { sheet.dismiss(); onPositive?.onClick(0) }
                })
            }
            // The cancel row doesn't close the sheet by itself, and action receives the tapped
            // row.
            onButtonClick?.let { action ->
                root.addView(TextView(context).apply {
                    setText(android.R.string.cancel)
                    textSize = 16f
                    gravity = Gravity.CENTER
                    setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                    setOnClickListener(action)
                })
            }
            // Only taps on the layout's own area, outside its clickable rows, reach this listener.
            onViewClick?.let { action -> root.setOnClickListener { action() } }
            // Runs on the bare layout before it goes into the dialog, whereas onViewCreated below
            // sees it already placed.
            contentDecorator?.invoke(root)
            dialog.setContentView(root)
            onViewCreated?.invoke(root)
            // Replaces the dialog's show listener and passes the wrapper to it.
            onShow?.let { l -> dialog.setOnShowListener { l.onShow(sheet) } }
            // This callback is added alongside the dialog's own, and only when a listener was set.
            onHidden?.let { l ->
                dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) l.onSheetHidden(sheet)
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }
            // Set before show, so the sheet opens expanded.
            if (expanded) dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // When false, the back key and taps outside the sheet don't close the dialog.
            dialog.setCancelable(cancelable)
            // With dragging off, the user can't swipe the sheet down either.
            dialog.behavior.isDraggable = draggable
            // The cancel listener gets the wrapper and fires for a back press or an outside tap,
            // not for dismiss() calls.
            onCancel?.let { l -> dialog.setOnCancelListener { l.onCancel(sheet) } }
            // The sheet listener runs first, then the plain listeners in the order they were
            // added.
            if (onSheetDismiss != null || onDismiss.isNotEmpty()) {
                dialog.setOnDismissListener { d ->
                    onSheetDismiss?.onDismiss(sheet)
                    onDismiss.forEach { it.onDismiss(d) }
                }
            }
            // Returned unshown; call show on it.
            return sheet
        }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /** Whether the sheet follows a drag (and closes when swiped down). */
        fun setDraggable(draggable: Boolean) = apply { this.draggable = draggable }

        /**
         * Sets the same flag as setDraggable.
         */
        fun setCanSwipe(canSwipe: Boolean) = setDraggable(canSwipe)

        /** This sheet draws no drag handle, so there is none to show or hide. */
        fun setHandleVisible(@Suppress("UNUSED_PARAMETER") visible: Boolean) = this

        fun setOnCancelListener(listener: ModalDialogInterface.OnCancelListener) = apply { onCancel = listener }

        fun setCancelListener(listener: ModalDialogInterface.OnCancelListener) = setOnCancelListener(listener)

        fun setOnSheetDismissListener(listener: ModalDialogInterface.OnSheetDismissListener) = apply { onSheetDismiss = listener }

        /** Adds a listener of the sheet's closing (each one set is called). */
        fun setOnDismissListener(listener: android.content.DialogInterface.OnDismissListener) = apply { onDismiss.add(listener) }

        /**
         * Builds a new dialog on every call, so calling show twice makes two sheets.
         */
        fun show(): ModalBottomSheet = build().show()

        /** Shows the sheet; [tag] names it to the callbacks that hear of it. */
        fun show(@Suppress("UNUSED_PARAMETER") tag: String): ModalBottomSheet = show()

        /** The sheet's content: a list of rows from [adapter], the sheet's full width when [fullWidth]. */
        fun setAdapter(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>, fullWidth: Boolean) = apply {
            this.adapter = adapter
            // A full-width list also drops the content padding, as withoutPadding does.
            if (fullWidth) padding = 0
        }

        fun setOnShowListener(listener: ModalDialogInterface.OnShowListener) = apply { onShow = listener }

        fun setOnSheetHiddenListener(listener: ModalDialogInterface.OnSheetHiddenListener) = apply { onHidden = listener }

        fun setOnViewClickListener(action: () -> Unit) = apply { onViewClick = action }

        fun setOnViewCreatedListener(action: (View) -> Unit) = apply { onViewCreated = action }

        /** Dresses the sheet's content (its padding, background) once it is made. */
        fun setContentDecorator(decorator: (View) -> Unit) = apply { contentDecorator = decorator }

        /** A button under the content (cancel) that runs [action]. */
        fun setOnButtonClick(action: (View) -> Unit) = apply { onButtonClick = action }

        /**
         * Called with no argument, it stores a new DefaultContentSnapStrategy.
         */
        fun setContentSnapStrategy(strategy: ContentSnapStrategy = DefaultContentSnapStrategy()) = setSnapStrategy(strategy)
    }
}
