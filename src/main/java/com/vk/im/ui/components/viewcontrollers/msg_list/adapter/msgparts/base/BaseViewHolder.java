/*
 * Abstract holder for one attachment inside a message-list item. Subclasses get the message,
 * nested message, attach, upload progress and state maps and a callback through bind. Progress,
 * corner shape and upload state then arrive through separate calls.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base;

import android.util.SparseIntArray;
import android.view.View;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.views.Corners;
import com.vk.im.ui.views.image_zhukov.ZhukovViewHolder;

/**
 * Базовый ViewHolder для вложений {@link Attach}
 *
 */
public abstract class BaseViewHolder extends ZhukovViewHolder {
    public BaseViewHolder(View itemView, int maxImageSide) {
        super(itemView, maxImageSide);
    }

    public abstract void setProgress(int progress);

    public abstract void updateProgress(int progress, int total, int state);

    /**
     * The two SparseIntArray maps carry upload progress and upload state; the video implementation
     * passes both unchanged to its upload control.
     */
    public abstract void bind(
            Msg msg,
            NestedMsg nestedMsg,
            Attach attach,
            SparseIntArray upProgress,
            SparseIntArray upState,
            MsgListAdapterCallback callback);

    public abstract void applyCorners(Corners corners);

    /**
     * The video implementation passes this value to its upload control's dismiss animation.
     */
    public abstract void setUploadState(int alpha);
}
