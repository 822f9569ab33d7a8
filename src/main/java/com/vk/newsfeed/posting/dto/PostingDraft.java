/*
 * Immutable snapshot of a post being composed: its title, message, attachments, geo, target,
 * schedule, owner and category ids, and posting flags. PostingDraftHelper.buildDraft fills one
 * from the live editor state, and restoreDraft pushes one back into it. A field added here needs
 * matching changes in both of those methods.
 */
package com.vk.newsfeed.posting.dto;

import com.vk.dto.common.Attachment;
import com.vk.sharing.target.Target;
import com.vtosters.lite.attachments.GeoAttachment;

import java.util.Date;
import java.util.List;

public final class PostingDraft {
    /**
     * Taken from the helper's draftId, which stays 0 until setDraftId or restoreDraft assigns it.
     */
    private final long draftId;
    private final int sourceType;
    /**
     * Set to new Date() at build time, so it records when the snapshot was taken; restoreDraft
     * never reads it.
     */
    private final Date createdAt;
    private final String title;
    private final List<Attachment> attachments;
    private final GeoAttachment geo;
    private final String message;
    private final Integer ownerId;
    private final Integer categoryId;
    private final String signature;
    /**
     * restoreDraft writes this value into the helper's color field, so it comes back as the post's
     * color rather than as an extra id.
     */
    private final Integer extraId;
    private final Target target;
    /**
     * May be null. restoreDraft drops it when it is not later than TimeProvider.currentTime().
     */
    private final Date scheduledAt;
    private final boolean isSigned;
    private final boolean isFriendsOnly;
    private final boolean isAnonymous;
    private final boolean isPinned;
    private final boolean isSuggested;
    private final boolean isClosedComments;
    private final boolean isNotificationsOn;
    /**
     * Nullable. When it is null, restoreDraft leaves the editor's current style unchanged.
     */
    private final Integer styleId;

    /**
     * All values are assigned as given, with no checks. Any reference argument may therefore be
     * null, and the Date objects are shared with the caller.
     */
    public PostingDraft(long draftId, int sourceType, Date createdAt, String title, List<? extends Attachment> attachments, GeoAttachment geo, String message, Integer ownerId, Integer categoryId, String signature, Integer extraId, Target target, Date scheduledAt, boolean isSigned, boolean isFriendsOnly, boolean isAnonymous, boolean isPinned, boolean isSuggested, boolean isClosedComments, boolean isNotificationsOn, Integer styleId) {
        this.draftId = draftId;
        this.sourceType = sourceType;
        this.createdAt = createdAt;
        this.title = title;
        // Unchecked cast: the list passed in is stored as the same reference, not copied.
        this.attachments = (List<Attachment>) attachments;
        this.geo = geo;
        this.message = message;
        this.ownerId = ownerId;
        this.categoryId = categoryId;
        this.signature = signature;
        this.extraId = extraId;
        this.target = target;
        this.scheduledAt = scheduledAt;
        this.isSigned = isSigned;
        this.isFriendsOnly = isFriendsOnly;
        this.isAnonymous = isAnonymous;
        this.isPinned = isPinned;
        this.isSuggested = isSuggested;
        this.isClosedComments = isClosedComments;
        this.isNotificationsOn = isNotificationsOn;
        this.styleId = styleId;
    }

    public final List<Attachment> getAttachments() {
        return this.attachments;
    }

    public final Target getTarget() {
        return this.target;
    }

    public final String getMessage() {
        return this.message;
    }

    public final GeoAttachment getGeo() {
        return this.geo;
    }

    public final long getDraftId() {
        return this.draftId;
    }

    public final Date getCreatedAt() {
        return this.createdAt;
    }

    public final Integer getOwnerId() {
        return this.ownerId;
    }

    public final String getSignature() {
        return this.signature;
    }

    public final Integer getCategoryId() {
        return this.categoryId;
    }

    public final Integer getExtraId() {
        return this.extraId;
    }

    public final Date getScheduledAt() {
        return this.scheduledAt;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Integer getStyleId() {
        return this.styleId;
    }

    public final int getSourceType() {
        return this.sourceType;
    }

    public final boolean isAnonymous() {
        return this.isAnonymous;
    }

    public final boolean isClosedComments() {
        return this.isClosedComments;
    }

    public final boolean isSigned() {
        return this.isSigned;
    }

    public final boolean isFriendsOnly() {
        return this.isFriendsOnly;
    }

    public final boolean isNotificationsOn() {
        return this.isNotificationsOn;
    }

    public final boolean isPinned() {
        return this.isPinned;
    }

    public final boolean isSuggested() {
        return this.isSuggested;
    }
}
