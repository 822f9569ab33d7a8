package com.vk.im.ui.components.viewcontrollers.msg_view.header;

import androidx.annotation.UiThread;

/** Callback for listening {@link MsgViewHeaderVc} lifecycle. */
@UiThread
public interface MsgViewHeaderVcCallback {

    /** Called when {@link MsgViewHeaderVc} closed. */
    void onClose();

    /** Called when back button of header clicked. */
    void onBackClick();

    /** Called when header title clicked. */
    void onTitleClick();

    /** Called when header avatar clicked. */
    void onAvatarClick();
}
