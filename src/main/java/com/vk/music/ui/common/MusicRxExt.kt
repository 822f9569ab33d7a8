package com.vk.music.ui.common

import androidx.annotation.StringRes
import com.vk.core.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** Says [text] when the request starts (what is being done); its result comes on the main thread. */
fun <T> Observable<T>.withProgress(@StringRes text: Int): Observable<T> =
    observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { ToastUtils.showToast(text) }
