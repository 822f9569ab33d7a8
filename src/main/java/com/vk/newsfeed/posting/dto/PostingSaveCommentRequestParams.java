/*
 * Immutable bundle for saving a comment: the new text, owner id and attachments, together with the
 * BoardComment and CommentNewsEntry involved. Every value is stored as given and is only read back
 * through the getters.
 */
package com.vk.newsfeed.posting.dto;

import com.vk.api.board.BoardComment;
import com.vk.dto.common.Attachment;

import java.util.List;

public final class PostingSaveCommentRequestParams {
    private final String text;
    private final int ownerId;
    private final List<Attachment> attachments;
    private final BoardComment comment;
    private final CommentNewsEntry newsEntry;

    public PostingSaveCommentRequestParams(String text, int ownerId, List<? extends Attachment> attachments, BoardComment comment, CommentNewsEntry newsEntry) {
        this.text = text;
        this.ownerId = ownerId;
        // Unchecked cast that keeps the caller's own list, so later edits to that list are visible
        // here.
        this.attachments = (List<Attachment>) attachments;
        this.comment = comment;
        this.newsEntry = newsEntry;
    }

    public final List<Attachment> getAttachments() {
        return this.attachments;
    }

    public final BoardComment getComment() {
        return this.comment;
    }

    public final CommentNewsEntry getNewsEntry() {
        return this.newsEntry;
    }

    public final String getText() {
        return this.text;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }
}
