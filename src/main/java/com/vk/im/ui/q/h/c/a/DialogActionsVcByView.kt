/*
 * Shows a list of dialog actions over a dimmed backdrop inside parentView and inflates its
 * ViewStub on the first show. The dim layer and the list container each have their own animator,
 * and show and hide drive both together. Tapping or long-pressing the dim hides the actions with
 * animation. Each hide that takes effect reports a cancel and calls onHideCallback, and action
 * clicks reach the caller's listener through ActionClickForwarder.
 */
package com.vk.im.ui.q.h.c.a

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.core.util.OsUtil
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogActionsUiDelegate
import com.vk.im.ui.reporters.DialogActionReporter
import com.vk.im.ui.views.dialog_actions.DialogActionsListView
import com.vk.im.ui.views.dialog_actions.OnDialogActionClickListener

@UiThread
open class DialogActionsVcByView(
    private val parentView: ViewGroup
) : DialogActionsUiDelegate {

    /**
     * Both callbacks are null here, and subclasses can override them to react to show and hide.
     */
    open val onShowCallback: (() -> Unit)? = null

    open val onHideCallback: (() -> Unit)? = null

    private lateinit var inflatedView: View
    private lateinit var dimView: View
    private lateinit var listContainerView: ViewGroup
    private lateinit var listContentView: DialogActionsListView
    private lateinit var dimAnimator: DimAnimator
    private lateinit var listAnimator: ListAnimator

    private var inflated: Boolean = false

    /**
     * Checks inflated first, because the lateinit animators are unset until inflateViews runs and
     * reading them earlier would throw.
     */
    override fun isVisible(): Boolean =
        inflated && (dimAnimator.isShown || listAnimator.isVisible)

    private fun inflateViews() {
        if (inflated) return
        // Inflation runs once and later calls return early, since a ViewStub is replaced in the
        // hierarchy by its first inflate.
        inflated = true

        inflatedView = parentView.findViewById<ViewStub>(R.id.dialog_actions_stub).inflate()
        dimView = inflatedView.findViewById(R.id.dialog_actions_dim)
        listContainerView = inflatedView.findViewById(R.id.dialog_actions_list_container)
        listContentView = inflatedView.findViewById(R.id.dialog_actions_list_content)

        dimView.setOnClickListener {
            if (isVisible()) {
                hide(true)
            }
        }
        dimView.setOnLongClickListener {
            if (isVisible()) {
                hide(true)
            }
            return@setOnLongClickListener true
        }

        dimAnimator = DimAnimator(dimView)
        // The list animator is chosen by OS level: ListAnimatorApi23 from M upward, ListAnimatorApi19
        // below.
        listAnimator = if (OsUtil.isAtLeastM()) ListAnimatorApi23(listContainerView) else ListAnimatorApi19(listContainerView)
    }

    override fun showActions(actions: List<DialogAction>, listener: ((DialogAction) -> Unit)?) {
        showActionsWithAnimation(actions, listener, true)
    }

    /**
     * Each call replaces the action list and click listener, and onShowCallback runs even when the
     * actions are already visible.
     */
    fun showActionsWithAnimation(actions: List<DialogAction>, listener: ((DialogAction) -> Unit)?, animated: Boolean) {
        inflateViews()
        onShowCallback?.invoke()
        listContentView.setDialogActions(actions)
        listContentView.setOnActionClickListener(ActionClickForwarder(listener))
        dimAnimator.show(animated)
        listAnimator.show(animated)
    }

    fun hideImmediately() {
        hide(animated = false)
    }

    override fun hide(animated: Boolean): Boolean {
        if (inflated && isVisible()) {
            // Reporting and onHideCallback happen only when something visible is hidden, and the
            // return value tells the caller whether the hide took effect.
            DialogActionReporter.INSTANCE.reportCanceled()
            onHideCallback?.invoke()
            dimAnimator.hide(animated)
            listAnimator.hide(animated)
            return true
        }
        return false
    }

    class ActionClickForwarder(
        private val listener: ((DialogAction) -> Unit)?
    ) : OnDialogActionClickListener {

        override fun onDialogActionClick(action: DialogAction) {
            listener?.invoke(action)
        }
    }
}
