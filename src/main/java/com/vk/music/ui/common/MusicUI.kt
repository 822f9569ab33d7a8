package com.vk.music.ui.common

import androidx.annotation.StringRes
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import io.reactivex.Observable

/** What the music screens show around their requests. */
object MusicUI {
    /** The observable that, once it gives its result, shows the toast [text]. */
    @JvmStatic
    fun <T> withToast(observable: Observable<T>, text: String): Observable<T> =
        observable.doOnNext { ToastUtils.showToast(text) }

    @JvmStatic
    fun <T> withToast(observable: Observable<T>, @StringRes text: Int): Observable<T> =
        withToast(observable, AppContextHolder.context.getString(text))
}
