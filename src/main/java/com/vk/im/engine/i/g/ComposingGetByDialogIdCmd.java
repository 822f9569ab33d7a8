/*
 * Engine command that returns the composing entries for one dialog by asking the environment's
 * composing manager. The dialog id is its only state, so equality, hashing and the text form all
 * derive from it.
 */
package com.vk.im.engine.i.g;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;
import com.vk.im.engine.models.typing.MsgComposing;

import java.util.ArrayList;

public class ComposingGetByDialogIdCmd extends BaseImEngineCmd<ArrayList<MsgComposing>> {
    private final int dialogId;

    public ComposingGetByDialogIdCmd(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public ArrayList<MsgComposing> onExecute(ImEnvironment env) throws Exception {
        return env.getComposingManager().getByDialogId(dialogId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals this one, even with the same dialog id.
        if (o == null || ComposingGetByDialogIdCmd.class != o.getClass()) return false;
        ComposingGetByDialogIdCmd cmd = (ComposingGetByDialogIdCmd) o;
        return dialogId == cmd.dialogId;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which stays consistent with equals comparing only
        // dialogId.
        return dialogId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ComposingGetByDialogIdCmd{");
        sb.append("dialogId=").append(dialogId);
        sb.append('}');
        return sb.toString();
    }
}
