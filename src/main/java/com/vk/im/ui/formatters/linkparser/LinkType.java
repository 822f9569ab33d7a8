/*
 * Enumerates seven kinds of link, such as URL, email, hashtag and phone.
 */
package com.vk.im.ui.formatters.linkparser;

public enum LinkType
{
    MENTION_PERSON,
    URL,
    EMAIL,
    HASHTAG,
    PHONE,
    NUMBERS,
    MENTION_LINK
}
