/*
 * Drives the floating date label over the message list: it moves the label vertically by
 * translation, sets its date, reports its layout bounds and switches its visibility through an
 * alpha animator that runs for 300 ms and leaves the view INVISIBLE rather than GONE when hidden,
 * so the label keeps its layout space.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.l

import android.graphics.Rect
import android.view.View
import androidx.annotation.UiThread
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.k.StickyDateLabelController
import com.vk.im.ui.utils.animators.ViewAlphaAnimatorHelper
import com.vk.im.ui.views.msg.MsgStickyDateView

@UiThread
class LabelControllerImpl(view: View) : StickyDateLabelController {

    /**
     * Looked up once at construction, so the view passed in must already contain a child with this
     * id.
     */
    private val dateView = view.findViewById<MsgStickyDateView>(R.id.msg_list_sticky_date)
    private val animatorHelper = ViewAlphaAnimatorHelper(
        view = dateView,
        duration = 300L,
        hiddenVisibility = View.INVISIBLE
    )

    override fun setOffset(offset: Int) {
        dateView.translationY = offset.toFloat()
    }

    override fun setDate(date: Long) {
        dateView.setDate(date)
    }

    /**
     * Uses layout edges, which do not include the translationY set by setOffset, so the bounds
     * stay where the label was laid out.
     */
    override fun setBounds(outBounds: Rect) {
        val left = dateView.left
        val top = dateView.top
        val right = dateView.right
        val bottom = dateView.bottom
        outBounds.set(left, top, right, bottom)
    }

    override fun setVisible(visible: Boolean) {
        animatorHelper.hide(visible)
    }

    override fun setVisibleAnimated(
        visible: Boolean,
        firstTimeShow: Boolean
    ) {
        // The delay handed to the animator is 1000 ms when firstTimeShow is true and 350 ms
        // otherwise.
        val hideDelay = if (firstTimeShow) 1000L else 350L
        animatorHelper.hideWithDelay(visible, hideDelay)
    }

    override fun setSticky(sticky: Boolean) {
        animatorHelper.show(sticky)
    }

    override fun isVisible(): Boolean {
        return animatorHelper.isShowingOrVisible()
    }
}
