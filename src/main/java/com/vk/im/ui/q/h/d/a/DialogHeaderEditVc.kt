/*
 * Inflates the edit-mode dialog header from the given view stub and sets a themed cancel icon on
 * its toolbar. Navigation clicks are forwarded to the optional callback's onClose.
 */
package com.vk.im.ui.q.h.d.a

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import com.vk.extensions.toolbar.ToolbarExt
import com.vk.im.ui.R
/**
 * Отображение шапки диалога в режиме редактирования.
 */
@UiThread
class DialogHeaderEditVc(parent: ViewGroup?, viewStub: ViewStub?) {

    private val toolbarView: Toolbar

    val view: View

    var callback: DialogHeaderEditVcCallback? = null

    fun dispose() {
        // Пока нечего освобождать.
    }

    init {
        // A null stub throws here. The layout is assigned before inflate so that the stub expands
        // into the edit header.
        viewStub!!.layoutResource = R.layout.vkim_dialog_header_edit
        view = viewStub.inflate()

        toolbarView = view.findViewById(R.id.toolbar)
        ToolbarExt.setNavigationIcon(
            toolbarView,
            R.attr.im_ic_cancel,
            R.attr.header_tint
        )
        toolbarView.setNavigationOnClickListener { callback?.onClose() }
    }
}
