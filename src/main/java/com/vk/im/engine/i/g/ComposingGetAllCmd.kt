/*
 * Returns the typing members of every dialog, as the composing manager reports them.
 */
package com.vk.im.engine.i.g

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.typing.MsgComposing

/** Read-only query for who types now, by dialog. */
class ComposingGetAllCmd : BaseImEngineCmd<Map<Int, List<MsgComposing>>>() {

    override fun onExecute(env: ImEnvironment): Map<Int, List<MsgComposing>> = env.composingManager.getAll()

    /**
     * The command has no state, so all instances are equal and share the hash 0.
     */
    override fun equals(other: Any?) = other is ComposingGetAllCmd

    override fun hashCode() = 0

    override fun toString() = "ComposingGetAllCmd()"
}
