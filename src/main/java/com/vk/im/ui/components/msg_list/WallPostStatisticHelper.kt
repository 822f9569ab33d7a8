/*
 * Tracks wall-post attachments in the visible message list for statistics. onVisibleItemsChanged
 * rebuilds the set of stat keys that are visible enough, marks each seen post as viewed once and
 * reports it, and opens or closes on-screen time intervals per key. reportStatistics closes the
 * running intervals, sends the accumulated durations and clears them. Both public methods share
 * the maps and sets held by this object.
 */
package com.vk.im.ui.components.msg_list

import android.annotation.SuppressLint
import android.util.SparseBooleanArray
import com.vk.core.extensions.CollectionExt
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.attaches.UpdateAttachWallViewedStatusCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.reporters.ImReporters
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

@SuppressLint("CheckResult")
object WallPostStatisticHelper {

    private val engine: ImEngine = ImEngineHolder.getInstance()

    private val reporters: ImReporters = ImUiModuleHolder.get().reporters

    /**
     * Accumulated on-screen milliseconds per stat key, waiting for the next reportStatistics.
     */
    private val onScreenDurationTime = HashMap<String, Long>()
    /**
     * Start time of a key's open interval; present only while the key is counted as on screen.
     */
    private val onScreenStartTime = HashMap<String, Long>()
    /**
     * Local ids already submitted as viewed, so the command and trackViewPost run once per id.
     */
    private val viewedLocalIds = SparseBooleanArray()

    /**
     * Keys that passed the visibility threshold in the latest update; lastShownKeys holds the
     * previous update's keys.
     */
    private val shownStatKeys = LinkedHashSet<String>()
    private val lastShownKeys = LinkedHashSet<String>()

    /**
     * For a key such as a_5|wall|im|0 this gives a, and trimStatKey gives 5.
     */
    private fun getOwnerPart(statKey: String) = statKey.substringBefore("_")

    private fun trimStatKey(statKey: String) = statKey.substringAfter("_").substringBefore("|")

    private fun buildStatKey(wall: AttachWall): String {
        val attachType = wall.attachType
        // A message of "post" becomes "wall"; any other value is used as it is.
        val wallPostType = if (wall.message == "post") "wall" else wall.message
        return "${attachType}_${wall.postId}|${wallPostType}|im|0"
    }

    /**
     * Помечаем, что пост уже просмотрен
     */
    private fun markWallViewed(wall: AttachWall) {
        // Closed posts are skipped entirely: no command and no view tracking.
        if (wall.isClosed) return
        if (viewedLocalIds.get(wall.localId)) return
        engine.submitSingle(this, UpdateAttachWallViewedStatusCmd(wall, true))
                .subscribeOn(ImExecutors.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { SparseArrayExtensions.set(viewedLocalIds, wall.localId, true) })
                .subscribe()
        val statKey = buildStatKey(wall)
        // The first nested wall attach, as type_postId, is sent as the original; it is empty when
        // there is none.
        val original = (wall.attachList.find { it is AttachWall } as AttachWall?)?.run {
            "${attachType}_$postId"
        } ?: ""
        reporters.getMsgShowReporter().trackViewPost(statKey, original)
    }

    private fun isVisibleEnough(visibility: MsgListVc.MsgVisibilityInfo): Boolean {
        val f1 = visibility.visibility
        val f2 = visibility.itemHeight
        // Either value is enough: visibility 0.2 with itemHeight 0.5 passes, and a null itemHeight
        // leaves only visibility to decide.
        return f1 >= 0.35f || (f2 != null && f2 >= 0.35f)
    }

    /**
     * Closing runs before opening, so a key in both sets has its interval closed and at once
     * reopened at curTime. For example, a start of 1000, a current time of 1600 and a stored 200
     * give 800.
     */
    private fun adjustOnScreenTime(current: Set<String>, doNotUpdate: Set<String>) {
        val curTime = System.currentTimeMillis()

        for (statKey in doNotUpdate) {
            if (onScreenStartTime[statKey] != null) {
                if (onScreenDurationTime[statKey] != null) {
                    onScreenDurationTime[statKey] = onScreenDurationTime[statKey]!! + curTime - onScreenStartTime[statKey]!!
                } else {
                    onScreenDurationTime[statKey] = curTime - onScreenStartTime[statKey]!!
                }
                onScreenStartTime.remove(statKey)
            }
        }
        for (statKey in current) {
            if (onScreenStartTime[statKey] == null) {
                onScreenStartTime[statKey] = curTime
            }
        }
    }

    /**
     * Отправляем статистику постов и удаляем
     * из списка
     */
    fun reportStatistics() {
        // Passing the same set splits each running interval at now: the time so far is counted,
        // and tracking goes on from now.
        adjustOnScreenTime(shownStatKeys, shownStatKeys)

        // обработка списка времени просмотра постов
        for (statKey in onScreenDurationTime) {
            reporters.getMsgShowReporter().recordPostView(getOwnerPart(statKey.key), trimStatKey(statKey.key),
                    statKey.value)
        }
        // Clearing makes each duration reported once; the next report covers only later time.
        onScreenDurationTime.clear()

        reporters.getMsgShowReporter().flushViewTimes()
    }

    fun onVisibleItemsChanged(scrollInfo: Map<Msg, MsgListVc.MsgVisibilityInfo>) {
        shownStatKeys.clear()

        for (entry in scrollInfo) {
            val msg = entry.key as? MsgFromUser ?: continue

            msg.attachList.forEach { wall ->
                if (wall is AttachWall) {
                    // Ключи с нужным кол-вом просмотренного
                    CollectionExt.addIf(
                            shownStatKeys,
                            buildStatKey(wall),
                            isVisibleEnough(visibility = entry.value)
                    )

                    // Called for every wall attach, whether or not it met the visibility
                    // threshold.
                    markWallViewed(wall = wall)
                }
            }
        }

        lastShownKeys.run {
            // Удаляем все, что сейчас видно
            // Получаем ключи тех постов, которые только что убрались с экрана
            removeAll(shownStatKeys)
            // Keys still visible are only in the current set, and they already have a start time,
            // so their intervals keep running unchanged.
            adjustOnScreenTime(shownStatKeys, this)         // Суммируем время просмотра и удаляем его
            clear()
            addAll(shownStatKeys)                           // Заменяем
        }


    }
}
