/*
 * Engine command that loads one dialog cache-first. It reads the dialog and the delete-for-all
 * flag from the cache, and falls back to the server when the cached map does not know the id or
 * has expired. Unlike the two LoadAll commands, it takes a non-null tag and counts it in equals
 * and hashCode, so the same dialog with different tags gives distinct commands.
 */
package com.vk.im.ui.components.dialog_header.actions.load

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

class LoadInitCmd(private val dialogId: Int, private val tag: Any) :
    BaseImEngineCmd<LoadInitCmd.Response>() {

    data class Response(
        val dialogs: EntityIntMap<Dialog>,
        val deleteForAllFlag: Boolean
    )

    /**
     * A fresh cached dialog costs one dialog query and one flag query. An unknown or expired one
     * costs two of each, because the flag is fetched again on the fallback path and the first
     * Response is dropped.
     */
    override fun onExecute(environment: ImEnvironment): Response {
        // Попытаемся прочитать из БД.
        val result = loadFromCache(environment)
        /**
         * If the cache does not know the dialogId, or its entry has expired, the server is queried
         * and the cached result is thrown away; otherwise the cache result is returned as is.
         */
        if (!result.dialogs.isKnown(dialogId) || result.dialogs.hasExpired()) {
            // Запрашиваем диалог с сервера.
            return loadFromActual(environment)
        }
        return result
    }

    /**
     * Builds a Response from the cache read followed by the flag lookup.
     */
    private fun loadFromCache(environment: ImEnvironment): Response {
        val dialogs = loadCachedDialogs(environment)
        val deleteForAllFlag = getDeleteForAllFlag(environment)
        return Response(dialogs, deleteForAllFlag)
    }

    /**
     * Same order as loadFromCache, but the dialog comes from Source.ACTUAL.
     */
    private fun loadFromActual(environment: ImEnvironment): Response {
        val dialogs = loadActualDialogs(environment)
        val deleteForAllFlag = getDeleteForAllFlag(environment)
        return Response(dialogs, deleteForAllFlag)
    }

    private fun loadCachedDialogs(environment: ImEnvironment): EntityIntMap<Dialog> {
        // The same tag goes to both the cache and the server requests, with false here and true in
        // loadActualDialogs.
        return environment.submitCommandDirect(
            this, DialogsGetByIdCmd(
                DialogsGetByIdArgs(
                    dialogId,
                    Source.CACHE,
                    false,
                    tag
                )
            )
        )
    }

    private fun loadActualDialogs(environment: ImEnvironment): EntityIntMap<Dialog> {
        return environment.submitCommandDirect(
            this, DialogsGetByIdCmd(
                DialogsGetByIdArgs(
                    dialogId,
                    Source.ACTUAL,
                    true,
                    tag
                )
            )
        )
    }

    private fun getDeleteForAllFlag(environment: ImEnvironment): Boolean {
        // This same flag command is issued on both paths with no source argument.
        return environment.submitCommandDirect(this, DialogsDeleteForAllFlagGetCmd())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadInitCmd) return false

        if (dialogId != other.dialogId) return false
        if (tag != other.tag) return false

        return true
    }

    /**
     * The usual 31-multiplier combination, where Int overflow just wraps. For example, dialogId 5
     * and a tag hashing to 7 give 31 * 5 + 7 = 162.
     */
    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + tag.hashCode()
        return result
    }

    override fun toString(): String {
        // The tag is left out here, so two unequal commands for the same dialog print the same
        // text.
        return "LoadInitCmd(dialogId=$dialogId)"
    }

}
