/*
 * Lets a list adapter hand a tapped member to its owner.
 */
package com.vk.im.ui.components.dialog_mention.d;

import com.vk.im.engine.models.Member;

public interface AdapterCallback {
    void onMemberClick(Member member);
}
