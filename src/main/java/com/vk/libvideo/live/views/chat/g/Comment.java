/*
 * Builds one chat comment row as styled text. bind joins the author's name and the event text into
 * one spannable, bolds only the name, and can fade the row in. The constructor sets white text
 * with a soft dark shadow so it reads over the video.
 */
package com.vk.libvideo.live.views.chat.g;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.views.chat.ChatPresenterContract;

/** A comment row of the live chat: the author's name in bold, then the text; a new one fades in when animated. */
public class Comment extends TextView {
    private ChatPresenterContract presenter;

    public Comment(Context context) {
        super(context);
        setTextColor(0xffffffff);
        setShadowLayer(2f, 0f, 1f, 0x99000000);
    }

    public void setPresenter(ChatPresenterContract presenter) {
        this.presenter = presenter;
    }

    public void bind(LiveEventModel event, boolean animated) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String author = event.getAuthorName();
        // A null or empty author name skips both the bold span and the separating space, so the
        // row is the event text alone.
        if (author != null && !author.isEmpty()) {
            text.append(author);
            // The span covers exactly the name's characters, 0 to author.length();
            // EXCLUSIVE_EXCLUSIVE keeps it from spreading onto the space and text appended after
            // it.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(' ');
        }
        text.append(event.text);
        setText(text);
        if (animated) {
            // Alpha is reset to 0 first, so a row that is bound again while fully visible still
            // animates from transparent to opaque over 200 ms.
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }
}
