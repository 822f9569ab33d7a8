@file:JvmName("RxExtForUiQueue")

package com.vk.im.ui.utils.ui_queue_task

import io.reactivex.Single
import io.reactivex.disposables.Disposable

// Передаёт результат или ошибку Single в задачу очереди UI
fun <R> Single<R>.subscribeToUiQueue(task: UiQueueTask<*>): Disposable {
    // The cast is unchecked; the task must expect the same type as this Single.
    return subscribe({ response ->
        (task as UiQueueTask<R>).setResult(response)
    }, { error ->
        task.setResultError(error)
    })
}
