/*
 * A single getter through which entries hand out their attachment list.
 */
package com.vk.dto.newsfeed;

import com.vk.dto.common.Attachment;

import java.util.List;

/** An entry that carries attachments (a post ...). */
public interface WithAttachments {
    List<Attachment> getAttachments();
}
