/*
 * Implements LinkSpanFactory by building one span object per link kind and passing each argument
 * straight to the matching span constructor, with no state or checks of its own. The mention span
 * is the only one that takes two values: the member and the link.
 */
package com.vk.im.ui.formatters.linkparser.spans;

import com.vk.im.engine.models.Member;
import com.vk.im.ui.formatters.linkparser.LinkSpanFactory;

public final class BaseLinkSpanFactory implements LinkSpanFactory
{
    @Override
    public MentionSpan createMentionSpan(Member member, String link)
    {
        return new MentionSpan(member, link);
    }

    /**
     * The numbers span and the phone span both take a telephone string but are separate span
     * types.
     */
    @Override
    public NumbersSpan createNumbersSpan(String tel)
    {
        return new NumbersSpan(tel);
    }

    @Override
    public EmailSpan createEmailSpan(String email)
    {
        return new EmailSpan(email);
    }

    @Override
    public HashtagSpan createHashtagSpan(String text)
    {
        return new HashtagSpan(text);
    }

    @Override
    public UrlSpan createUrlSpan(String url)
    {
        return new UrlSpan(url);
    }

    @Override
    public PhoneSpan createPhoneSpan(String tel)
    {
        return new PhoneSpan(tel);
    }
}
