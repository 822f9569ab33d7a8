/*
 * Abstract news-feed entry that carries one comment's id, text and attachments.
 * PostingSaveCommentRequestParams holds one as the entry that a saved comment belongs to.
 */
package com.vk.newsfeed.posting.dto;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;

import java.util.List;

public abstract class CommentNewsEntry extends NewsEntry {
    private final int commentId;
    private final String text;
    private final List<Attachment> attachments;

    public CommentNewsEntry(int commentId, String text, List<? extends Attachment> attachments) {
        this.commentId = commentId;
        this.text = text;
        // This is an unchecked cast only: the caller's own list is kept, so later changes to that
        // list show here.
        this.attachments = (List<Attachment>) attachments;
    }

    public final List<Attachment> getAttachments() {
        return this.attachments;
    }

    public final int getCommentId() {
        return this.commentId;
    }

    public final String getText() {
        return this.text;
    }
}
