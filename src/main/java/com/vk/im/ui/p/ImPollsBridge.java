/*
 * Three poll screens reached through ImRootBridge.getPollsBridge, each taking the whole Poll
 * object rather than an id.
 */
package com.vk.im.ui.p;

import android.content.Context;

import com.vk.dto.polls.Poll;

/**
 * Opens polls and their voters; the ref variant passes an extra referrer string.
 */
public interface ImPollsBridge {
    void openPoll(Context context, Poll poll);

    void openPollWithRef(Context context, Poll poll, String ref);

    void openPollVoters(Context context, Poll poll);
}
