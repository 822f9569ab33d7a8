/*
 * Single hook, onMemberClick, passing the tapped member onward.
 */
package com.vk.im.ui.components.dialog_mention.d;

import com.vk.im.engine.models.Member;

/**
 * Каллбэки {@link DialogMentionVc}
 */
public interface DialogMentionVcCallback {
    void onMemberClick(Member member);
}
