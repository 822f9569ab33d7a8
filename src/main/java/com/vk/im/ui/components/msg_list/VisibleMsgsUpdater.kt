/*
 * Batches messages reported as visible and sends them to the engine through
 * NotifyContentVisibleViaBgCmd, with at most one request in flight. addVisibleMsgs feeds
 * msgSubject and flushes the held messages through visibilitySubject only while no request is
 * running. When a request ends, it emits a flush itself, so messages added in the meantime go out
 * next. The whole chain is disposed through the CompositeDisposable passed in.
 */
package com.vk.im.ui.components.msg_list

import android.util.ArrayMap
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.etc.NotifyContentVisibleViaBgCmd
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.core.extensions.addTo
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Отправляет в движок метку о том, что сообщение видно
 */
class VisibleMsgsUpdater(
        val engine: ImEngine,
        disposable: CompositeDisposable
) {
    private val msgSubject = PublishSubject.create<Msg>()
    private val visibilitySubject = PublishSubject.create<Boolean>()

    private var updateDisposable: Disposable? = null

    init {
        // Only MsgFromUser messages with a vkId pass. They are held until visibilitySubject emits,
        // then regrouped into 2-second windows, and empty windows are dropped.
        msgSubject
                .filter { msg -> msg.hasVkId() && msg is MsgFromUser }
                .buffer(visibilitySubject)
                .flatMap { batch -> Observable.fromIterable(batch) }
                .buffer(2, TimeUnit.SECONDS)
                .filter { batch -> batch.isNotEmpty() }
                .subscribe {
                    // берем последние уникальные значения по vkId
                    val batch = it.fold(ArrayMap<Int, Msg>(), { map, msg ->
                        map[msg.vkId] = msg
                        map
                    }).values

                    // A non-null updateDisposable marks a request in flight. doOnTerminate clears
                    // it on success or error and then flushes whatever accumulated meanwhile.
                    updateDisposable = engine
                            .submitSingle(this, NotifyContentVisibleViaBgCmd(msgs = batch))
                            .ignoreElement()
                            .doOnTerminate {
                                updateDisposable = null
                                visibilitySubject.onNext(true)
                            }
                            .subscribe(RxUtil.emptyAction(), RxUtil.errorConsumer())
                }
                .addTo(disposable)
    }

    fun addVisibleMsgs(msgs: Collection<Msg>) {
        for (msg in msgs) {
            msgSubject.onNext(msg)
        }

        // сбрасываем буфер, только если нет запроса в процессе
        if (updateDisposable == null) {
            visibilitySubject.onNext(true)
        }
    }
}
