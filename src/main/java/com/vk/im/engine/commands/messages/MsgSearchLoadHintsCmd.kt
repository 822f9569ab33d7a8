package com.vk.im.engine.commands.messages

import androidx.annotation.WorkerThread
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.utils.isChatPeer
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnHintsUpdateEvent
import com.vk.im.engine.internal.api_commands.messages.MsgSearchApiCmd
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.dialogs.DialogsExt

/**
 * Команда загружает с сервера подсказки в поиске сообщений. Возвращает полный список подсказок
 */
class MsgSearchLoadHintsCmd : BaseImEngineCmd<List<Profile>>() {

    companion object {
        @Volatile
        private var loadingHints = false

        @WorkerThread
        fun loadHintsIfNeeded(env: ImEnvironment) : Boolean {
            // Hints are reloaded only once the saved hints time is older than the configured TTL.
            // The flag keeps a second load from being queued while one is running.
            val time = env.storageManager.searchStorage.hintsTime
            val needLoad = env.currentTime - time > env.config.searchHintsTtl
            // The flag is only checked here and is set later, inside execute, so two calls made
            // before that command starts can both queue a load.
            return if (needLoad && !loadingHints) {
                env.submitCommandAsync(MsgSearchLoadHintsCmd())
                true
            } else false
        }
    }

    /**
     * Every instance is equal to every other, so the engine can treat repeated hint loads as the
     * same command.
     */
    override fun equals(other: Any?) =
        this === other || (other?.javaClass == MsgSearchLoadHintsCmd::class.java)

    override fun hashCode() = toString().hashCode()

    override fun toString() = "MsgSearchLoadHintsCmd()"

    override fun onExecute(env: ImEnvironment): List<Profile> {
        // The flag is reset when the run ends, failed or not, so a failed load can be queued again.
        loadingHints = true
        try {
            // Подготавливаем команду запроса
            val args = MsgSearchApiCmd(
                query = " ",
                searchMode = SearchMode.PEERS,
                limit = 50,
                awaitNetwork = true,
                lang = env.languageCode
            )

            // Запрашиваем диалоги с сервера
            val apiRes = env.apiManager.execute(args)
            // Сохраняем результат
            val saverRes: DialogsExt = env.submitCommandDirect(this, MsgSearchSaveCmd(result = apiRes, saveHints = true))
            // Hints follow the server's dialog order; dialogs that have no saved profile are dropped.
            val profiles = apiRes.dialogs.mapNotNull { dialog ->
                if (isChatPeer(dialog.id)) null else saverRes.info[dialog.id] // a chat has no profile
            }
            // Уведомляем об обновлении подсказок
            env.postEvent(this, OnHintsUpdateEvent(profiles, null))

            return profiles
        } finally {
            loadingHints = false
        }
    }
}
