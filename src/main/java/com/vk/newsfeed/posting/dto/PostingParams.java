/*
 * Carries every option of one post being published: the text, attachments, target, independent
 * flags such as draft, pinned and silent, the schedule, the place, the request it came from and a
 * retry count. The 23-argument constructor sets every field once, and there are only getters.
 * getOwnerId is the one derived value: it picks the wall owner from the explicit id or, failing
 * that, from the target's signed id.
 */
package com.vk.newsfeed.posting.dto;

import com.vk.dto.common.Attachment;
import com.vk.dto.group.Group;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.sharing.target.Target;
import com.vtosters.lite.attachments.GeoAttachment;

import java.util.Date;
import java.util.List;

/**
 * Mutable-looking holder of publish options, although no setters are shown, so values are fixed
 * once constructed.
 */
public final class PostingParams {
    private String description;
    private List<? extends Attachment> attachments;
    private Target target;
    /**
     * The flags are stored independently, and nothing here checks combinations such as a draft
     * that is also public.
     */
    private boolean isRepost;
    private boolean isDraft;
    private boolean isPublic;
    private boolean isLocal;
    private boolean isCommentable;
    private Date scheduledDate;
    private GeoAttachment geo;
    private boolean isFromStory;
    private int priority;
    private boolean isUrgent;
    private boolean isMuted;
    /**
     * Link to the request these params were derived from; may be null.
     */
    private PostingRequestParams parentParams;
    /**
     * Boxed so that it can be absent; getOwnerId reads both null and 0 as "not given".
     */
    private Integer explicitOwnerId;
    private NewsEntry sourceEntry;
    private boolean isPinned;
    private boolean isSilent;
    private Group group;
    private String suffix;
    private String footer;
    /**
     * Count of earlier send attempts, carried along with the rest of the options.
     */
    private int retryCount;

    /**
     * Arguments are stored in field order exactly as given, with no checks and no copies, so the
     * attachments list stays shared with the caller and later changes to it show through
     * getAttachments.
     */
    public PostingParams(String description, List<? extends Attachment> attachments, Target target, boolean isRepost, boolean isDraft, boolean isPublic, boolean isLocal, boolean isCommentable, Date scheduledDate, GeoAttachment geo, boolean isFromStory, int priority, boolean isUrgent, boolean isMuted, PostingRequestParams parentParams, Integer explicitOwnerId, NewsEntry sourceEntry, boolean isPinned, boolean isSilent, Group group, String suffix, String footer, int retryCount) {
        this.description = description;
        this.attachments = attachments;
        this.target = target;
        this.isRepost = isRepost;
        this.isDraft = isDraft;
        this.isPublic = isPublic;
        this.isLocal = isLocal;
        this.isCommentable = isCommentable;
        this.scheduledDate = scheduledDate;
        this.geo = geo;
        this.isFromStory = isFromStory;
        this.priority = priority;
        this.isUrgent = isUrgent;
        this.isMuted = isMuted;
        this.parentParams = parentParams;
        this.explicitOwnerId = explicitOwnerId;
        this.sourceEntry = sourceEntry;
        this.isPinned = isPinned;
        this.isSilent = isSilent;
        this.group = group;
        this.suffix = suffix;
        this.footer = footer;
        this.retryCount = retryCount;
    }

    public final Group getGroup() {
        return this.group;
    }

    public final List<Attachment> getAttachments() {
        // Unchecked cast from the wildcard list; safe to read, but adding to the returned list
        // bypasses the element type.
        return (List<Attachment>) this.attachments;
    }

    public final Target getTarget() {
        return this.target;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final GeoAttachment getGeo() {
        return this.geo;
    }

    public final NewsEntry getSourceEntry() {
        return this.sourceEntry;
    }

    /**
     * An explicit owner id wins; otherwise the id comes from the target, and 0 means no owner
     * could be found.
     */
    public final int getOwnerId() {
        // Both fields are read into locals once, so the rest of the method works on one snapshot
        // of them.
        Target target = this.target;
        Integer explicitOwnerId = this.explicitOwnerId;
        int ownerId;
        // A null explicit id and an explicit 0 are treated alike and both fall through to the
        // target.
        if(explicitOwnerId != null) {
            ownerId = explicitOwnerId;
        } else {
            ownerId = 0;
        }

        // A non-zero explicit id is returned as it is, whatever the target. For example, explicit
        // -5 with a user target of id 7 gives -5, while explicit 0 with the same target gives 7.
        int result = ownerId;
        // With no target the result stays 0, so callers must treat 0 as "owner unknown".
        if(ownerId == 0) {
            result = ownerId;
            if(target != null) {
                // Users keep a positive id, communities are addressed by a negative one
                if(target.isUser()) {
                    ownerId = target.id;
                } else {
                    // Example: a community target with id 42 gives owner id -42, while a user with
                    // id 42 gives 42.
                    ownerId = -target.id;
                }

                // The signed target id becomes the result, so a target whose own id is 0 still
                // gives 0.
                result = ownerId;
            }
        }

        return result;
    }

    public final String getDescription() {
        return this.description;
    }

    public final PostingRequestParams getParentParams() {
        return this.parentParams;
    }

    public final Date getScheduledDate() {
        return this.scheduledDate;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final boolean isFromStory() {
        return this.isFromStory;
    }

    public final boolean isPinned() {
        return this.isPinned;
    }

    public final boolean isUrgent() {
        return this.isUrgent;
    }

    public final boolean isDraft() {
        return this.isDraft;
    }

    public final boolean isPublic() {
        return this.isPublic;
    }

    public final boolean isLocal() {
        return this.isLocal;
    }

    public final boolean isMuted() {
        return this.isMuted;
    }

    public final boolean isRepost() {
        return this.isRepost;
    }

    public final boolean isCommentable() {
        return this.isCommentable;
    }

    public final boolean isSilent() {
        return this.isSilent;
    }
}
