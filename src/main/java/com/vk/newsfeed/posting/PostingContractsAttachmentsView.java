/*
 * Describes the attachments part of the composer. Its presenter, a
 * PostingContractsAttachmentsPresenter, is reached through getPresenter and setPresenter from
 * PostingContractsView. The view holds the attachment list, reports whether it is empty, and hands
 * preview events to an AttachmentsPreviewInterfaces callback.
 */
package com.vk.newsfeed.posting;

import android.app.Activity;

import com.vk.dto.common.Attachment;
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces;

import java.util.List;

/**
 * Attachments contract, paired with PostingContractsAttachmentsPresenter.
 */
public interface PostingContractsAttachmentsView extends PostingContractsView<PostingContractsAttachmentsPresenter> {
    void setIsVisible(boolean isVisible);

    void addAttachment(Attachment attachment);

    List<Attachment> getAttachments();

    boolean hasAttachments();

    void setAttachments(List<? extends Attachment> attachments);

    boolean isAttachmentsEmpty();

    void setPreviewCallbacks(AttachmentsPreviewInterfaces callbacks);

    Activity getActivity();

    /**
     * onStart forwards to the PostingContractsView default, so attachments get the shared start
     * behaviour.
     */
    final class Defaults {
        public static void onStart(PostingContractsAttachmentsView postingContractsAttachmentsView) {
            // The chain ends in PostingContractsLifecycle.Defaults.onStart, whose body is empty,
            // so calling this changes nothing.
            PostingContractsView.Defaults.onStart(postingContractsAttachmentsView);
        }
    }
}
