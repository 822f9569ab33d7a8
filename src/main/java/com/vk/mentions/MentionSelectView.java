/*
 * Declares the calls a mention picker answers: creating its view, taking loaded users and
 * attachments, following query changes, selecting a profile, reporting whether more users can be
 * paged, adjusting margins and offsets, and closing.
 */
package com.vk.mentions;

import android.view.View;
import android.view.ViewGroup;

import com.vk.api.base.VkPaginationList;
import com.vk.dto.common.Attachment;
import com.vk.dto.user.UserProfile;

import java.util.List;

/**
 * Contract for a mention picker view: loading users and attachments, paging, query changes and
 * closing.
 */
public interface MentionSelectView {
    View createView(ViewGroup viewGroup);

    void setListBottomMargin(int bottomMargin);

    /**
     * Receives one page of users, and hasMore then decides whether another page is requested.
     */
    void onUsersLoaded(VkPaginationList<UserProfile> vkPaginationList);

    void onUserModelSelected(MentionProfile profile);

    void onQueryChanged(String query);

    /**
     * Tells the caller whether another page of users can be requested.
     */
    boolean hasMore();

    void onAttachmentsLoaded(List<? extends Attachment> list);

    void setExpandedOffset(int offset);

    void onClose();
}
