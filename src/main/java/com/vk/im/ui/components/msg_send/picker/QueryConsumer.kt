/*
 * Rx consumer that converts each text change event to a String and passes it to the presenter's
 * query handler.
 */
package com.vk.im.ui.components.msg_send.picker

import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent
import io.reactivex.functions.Consumer

internal class QueryConsumer<T>(private val callbacks: BottomSheetCallbacks) : Consumer<TextViewTextChangeEvent> {
    override fun accept(t: TextViewTextChangeEvent) {
        callbacks.picker.presenter.onQueryChanged(t.text.toString())
    }
}
