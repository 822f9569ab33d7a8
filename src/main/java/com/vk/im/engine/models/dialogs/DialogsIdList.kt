/*
 * Holds an ordered list of dialog ids and turns them into dialogs using a map's cache. It also
 * writes the ids to the stream serializer and reads them back through CREATOR.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.EntityIntMap

data class DialogsIdList(
    val dialogIds: List<Int> = listOf()
) : Serializer.StreamParcelableAdapter() {

    // ids that have no entry in the map are skipped
    fun resolveDialogs(map: EntityIntMap<Dialog>): List<Dialog> {
        val result = mutableListOf<Dialog>()
        for (dialogId in dialogIds) {
            // The add runs inside takeIf only for its side effect. Order follows dialogIds, and a
            // repeated id yields a repeated dialog.
            map.cached.get(dialogId)?.takeIf { result.add(it) }
        }
        return result
    }

    override fun serializeTo(serializer: Serializer) {
        // Only the id list is written, so createFromSerializer must read exactly one int list.
        serializer.writeIntList(dialogIds)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogsIdList>() {
            override fun createFromSerializer(serializer: Serializer): DialogsIdList {
                return DialogsIdList(
                    serializer.readIntList()
                )
            }

            override fun newArray(size: Int): Array<DialogsIdList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
