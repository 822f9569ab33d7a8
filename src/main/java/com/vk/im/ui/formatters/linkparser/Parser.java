package com.vk.im.ui.formatters.linkparser;

import android.text.SpannableStringBuilder;

/** Парсер, который работает с соответствующим типом ссылок */
public interface Parser
{
    /** тот ли это тип ссылки? */
    boolean matches(CharSequence url);

    /** Расставляет в тексте спаны ссылок этого типа */
    void linkify(SpannableStringBuilder spannable, LinkSpanFactory factory);
}
