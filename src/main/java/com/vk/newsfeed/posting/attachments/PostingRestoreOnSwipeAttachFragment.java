/*
 * Declares what a fragment must report and do so its attached state can be restored.
 */
package com.vk.newsfeed.posting.attachments;

public interface PostingRestoreOnSwipeAttachFragment {
    int getRestoreCount();

    boolean canRestore();

    void restoreState();
}
