/*
 * Implementations decide the span for each kind of matched link. Mentions receive the member and
 * the name, and every other kind receives only the matched text as a string.
 */
package com.vk.im.ui.formatters.linkparser;

import com.vk.im.engine.models.Member;
import com.vk.im.ui.formatters.linkparser.spans.EmailSpan;
import com.vk.im.ui.formatters.linkparser.spans.HashtagSpan;
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan;
import com.vk.im.ui.formatters.linkparser.spans.NumbersSpan;
import com.vk.im.ui.formatters.linkparser.spans.PhoneSpan;
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan;

/** Makes the span of each kind of link that the parsers find; a null span leaves the text plain. */
public interface LinkSpanFactory {

    MentionSpan createMentionSpan(Member member, String name);

    NumbersSpan createNumbersSpan(String number);

    EmailSpan createEmailSpan(String email);

    HashtagSpan createHashtagSpan(String hashtag);

    UrlSpan createUrlSpan(String url);

    PhoneSpan createPhoneSpan(String phone);
}
