/*
 * Checked exception that stores the list of members passed to its constructor by reference,
 * without copying it.
 */
package com.vk.im.engine.exceptions;

import com.vk.im.engine.models.Member;

import java.util.List;

public final class ChatInvitationException extends Exception {
    private final List<Member> failedMembers;

    public ChatInvitationException(List<Member> failedMembers) {
        this.failedMembers = failedMembers;
    }
}
