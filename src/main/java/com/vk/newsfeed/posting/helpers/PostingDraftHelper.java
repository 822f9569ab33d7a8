/*
 * Moves a post's editing state between the editor contract and a PostingDraft. buildDraft reads
 * the title, message, attachments, geo, schedule, flags and style from the contract, and the ids
 * and signature from its request params. restoreDraft writes a draft back into the contract and
 * attaches its geo and attachments through PostingAttachmentsHelper. It also keeps the draft id,
 * source type, target, owner, category and color in this helper's own fields for callers to read.
 * The contract must also implement PostingSettingsOptions, because both directions cast to it for
 * the signed, friends-only and pinned flags.
 */
package com.vk.newsfeed.posting.helpers;

import androidx.annotation.ColorInt;

import com.vk.core.network.TimeProvider;
import com.vk.newsfeed.posting.PostingContractsPostModel;
import com.vk.newsfeed.posting.dto.PostingDraft;
import com.vk.newsfeed.posting.dto.PostingRequestParams;
import com.vk.newsfeed.posting.settings.PostingSettingsOptions;
import com.vk.sharing.target.Target;
import com.vtosters.lite.attachments.GeoAttachment;

import java.util.Date;
import java.util.List;

public final class PostingDraftHelper {
    private final PostingContractsPostModel contracts;
    private final PostingAttachmentsHelper attachmentsHelper;
    /**
     * Zero until setDraftId or restoreDraft assigns it; buildDraft copies whatever value is
     * current.
     */
    private long draftId;
    private int sourceType;
    /**
     * Assigned only by restoreDraft. buildDraft takes the target from the contract, so this field
     * does not feed new drafts.
     */
    private Target target;
    private Integer ownerId;
    private Integer categoryId;
    /**
     * Filled from the draft's extra id in restoreDraft; nothing else here sets it.
     */
    @ColorInt
    private Integer color;

    public PostingDraftHelper(PostingContractsPostModel contracts, PostingAttachmentsHelper attachmentsHelper) {
        this.contracts = contracts;
        this.attachmentsHelper = attachmentsHelper;
    }

    public final PostingDraft buildDraft() {
        long draftId = this.draftId;
        int sourceType = this.sourceType;
        // The creation time is the moment of the build, so building again gives a later timestamp.
        Date createdAt = new Date();
        String title = this.contracts.getTitle();
        List attachments = this.contracts.getAttachments();
        GeoAttachment geo = this.contracts.getGeo();
        String message = this.contracts.getMessage();
        // When the contract has no request params, the owner id, category id, signature and extra
        // id all become null in the draft.
        PostingRequestParams params = this.contracts.getRequestParams();
        Integer categoryId = null;
        Integer ownerId;
        if(params != null) {
            ownerId = params.getOwnerId();
        } else {
            ownerId = null;
        }

        params = this.contracts.getRequestParams();
        if(params != null) {
            categoryId = params.getCategoryId();
        }

        PostingRequestParams signatureParams = this.contracts.getRequestParams();
        String signature;
        if(signatureParams != null) {
            signature = signatureParams.getSignature();
        } else {
            signature = null;
        }

        params = this.contracts.getRequestParams();
        Integer extraId;
        if(params != null) {
            extraId = params.getExtraId();
        } else {
            extraId = null;
        }

        // The casts assume the contracts object also implements PostingSettingsOptions;
        // otherwise this throws ClassCastException.
        return new PostingDraft(draftId, sourceType, createdAt, title, attachments, geo, message, ownerId, categoryId, signature, extraId, this.contracts.getTarget(), this.contracts.getScheduledAt(), ((PostingSettingsOptions) this.contracts).isSigned(), ((PostingSettingsOptions) this.contracts).isFriendsOnly(), this.contracts.isAnonymous(), ((PostingSettingsOptions) this.contracts).isPinned(), this.contracts.isSuggested(), this.contracts.isClosedComments(), this.contracts.isNotificationsOn(), this.contracts.getStyleId());
    }

    public final void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    /**
     * Writes the draft id, source type and target into this helper, then the title, schedule,
     * flags and message into the contract. Next it attaches the geo and attachments, and finally
     * sets the owner, color, category and style.
     */
    public final void restoreDraft(PostingDraft draft) {
        this.draftId = draft.getDraftId();
        this.sourceType = draft.getSourceType();
        this.contracts.setTitle(draft.getTitle());
        this.target = draft.getTarget();
        PostingContractsPostModel contracts = this.contracts;
        Date scheduledAt = draft.getScheduledAt();
        long scheduledTime;
        // A null schedule becomes 0, which is never after the current time, so it also ends up as
        // null. For example, a draft scheduled an hour ahead keeps its date, while one scheduled a
        // minute ago is restored with no schedule.
        if(scheduledAt != null) {
            scheduledTime = scheduledAt.getTime();
        } else {
            scheduledTime = 0L;
        }

        // A schedule date that has already passed is dropped
        if(scheduledTime > TimeProvider.currentTime()) {
            scheduledAt = draft.getScheduledAt();
        } else {
            scheduledAt = null;
        }

        contracts.setScheduledAt(scheduledAt);
        ((PostingSettingsOptions) this.contracts).setSigned(draft.isSigned());
        ((PostingSettingsOptions) this.contracts).setFriendsOnly(draft.isFriendsOnly());
        this.contracts.setAnonymous(draft.isAnonymous());
        ((PostingSettingsOptions) this.contracts).setPinned(draft.isPinned());
        this.contracts.setSuggested(draft.isSuggested());
        this.contracts.setClosedComments(draft.isClosedComments());
        this.contracts.setNotificationsOn(draft.isNotificationsOn());
        this.contracts.setMessage(draft.getMessage());
        GeoAttachment geo = draft.getGeo();
        // The geo point lives in its own draft field, not in the attachment list, so it is
        // attached on its own and only when present.
        if(geo != null) {
            this.attachmentsHelper.attach(geo);
        }

        List attachments = draft.getAttachments();
        if(attachments != null) {
            this.attachmentsHelper.attachAttachments(attachments);
        }

        this.ownerId = draft.getOwnerId();
        draft.getSignature();
        // The draft's extra id is restored as this helper's color, which is what getColor returns.
        this.color = draft.getExtraId();
        this.categoryId = draft.getCategoryId();
        Number styleId = draft.getStyleId();
        // A null style leaves the contract's current style as it is.
        if(styleId != null) {
            int styleValue = styleId.intValue();
            this.contracts.setStyleId(styleValue);
        }

    }

    public final Target getTarget() {
        return this.target;
    }

    public final long getDraftId() {
        return this.draftId;
    }

    public final Integer getOwnerId() {
        return this.ownerId;
    }

    public final Integer getCategoryId() {
        return this.categoryId;
    }

    public final Integer getColor() {
        return this.color;
    }

    /**
     * Returns true when the text is non-empty. Otherwise it returns true only if at least one
     * attachment exists or a schedule date is set. For example, empty text with zero attachments
     * and a scheduled date gives true, while empty text with zero attachments and no date gives
     * false.
     */
    public final boolean canPublish() {
        int textLength = this.contracts.getText().length();
        boolean allowed = true;
        boolean hasText;
        if(textLength > 0) {
            hasText = true;
        } else {
            hasText = false;
        }

        boolean result = hasText;
        if(!hasText) {
            hasText = allowed;
            // A positive attachment count alone is enough here; the schedule date is checked only
            // when there are no attachments.
            if(this.contracts.getAttachmentsCount() <= 0) {
                if(this.contracts.getScheduledAt() != null) {
                    hasText = allowed;
                } else {
                    hasText = false;
                }
            }

            result = hasText;
        }

        return result;
    }
}
