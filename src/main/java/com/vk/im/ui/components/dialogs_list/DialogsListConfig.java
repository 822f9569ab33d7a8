/*
 * Immutable bundle of what the dialogs list needs: Android context, IM engine, IM bridge, stories
 * bridge and selection mode. All five are set once in the constructor and only read afterwards
 * through getters.
 */
package com.vk.im.ui.components.dialogs_list;

import android.content.Context;

import com.vk.bridges.StoriesBridge;
import com.vk.im.engine.ImEngine;
import com.vk.im.ui.bridges.ImBridge;

public final class DialogsListConfig {
    private final Context context;
    private final ImEngine imEngine;
    private final ImBridge imBridge;
    private final StoriesBridge storiesBridge;
    private final SelectionMode selectionMode;

    /**
     * No argument is checked for null; each is stored exactly as passed, and a getter returns null
     * if null was given.
     */
    public DialogsListConfig(
            Context context,
            ImEngine imEngine,
            ImBridge imBridge,
            StoriesBridge storiesBridge,
            SelectionMode selectionMode
    ) {
        this.context = context;
        this.imEngine = imEngine;
        this.imBridge = imBridge;
        this.storiesBridge = storiesBridge;
        this.selectionMode = selectionMode;
    }

    public final Context getContext() {
        return this.context;
    }

    public final ImBridge getImBridge() {
        return this.imBridge;
    }

    public final ImEngine getImEngine() {
        return this.imEngine;
    }

    public final SelectionMode getSelectionMode() {
        return this.selectionMode;
    }

    public final StoriesBridge getStoriesBridge() {
        return this.storiesBridge;
    }

    /**
     * Only the engine and the selection mode appear in the output; context and both bridges are
     * left out. The result looks like DialogsListConfig{, imEngine=<engine>,
     * mSelectionMode=<mode>}, using each object's own toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DialogsListConfig{, imEngine=");
        sb.append(this.imEngine);
        sb.append(", mSelectionMode=");
        sb.append(this.selectionMode);
        sb.append('}');
        return sb.toString();
    }
}
