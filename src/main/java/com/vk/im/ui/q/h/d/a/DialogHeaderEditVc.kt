package com.vk.im.ui.q.h.d.a

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import androidx.appcompat.widget.Toolbar
import com.vk.extensions.toolbar.ToolbarExt
import com.vk.im.ui.R.attr as AttrRes2
import com.vk.im.ui.R.id as ImUiViewIds
import com.vk.im.ui.R.layout as LayoutRes2
/**
 * Отображение шапки диалога в режиме редактирования.
 */
@UiThread
class DialogHeaderEditVc(parent: ViewGroup?, viewStub: ViewStub?) {

    /**
     * Inflated from the stub, so the layout is fixed to vkim_dialog_header_edit.
     */
    private val toolbarView: Toolbar

    val view: View

    var callback: DialogHeaderEditVcCallback? = null

    fun dispose() {
        // Пока нечего освобождать.
    }

    init {
        // The stub is required; a null stub throws here, and a stub can be inflated only once.
        viewStub!!.layoutResource = LayoutRes2.vkim_dialog_header_edit
        view = viewStub.inflate()

        toolbarView = view.findViewById(ImUiViewIds.toolbar)
        ToolbarExt.setNavigationIcon(
            toolbarView,
            AttrRes2.im_ic_cancel,
            AttrRes2.header_tint
        )
        // The callback is read at click time, so it can be set or replaced after construction.
        toolbarView.setNavigationOnClickListener { callback?.onClose() }
    }
}
