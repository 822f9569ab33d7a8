/*
 * Renders a chat announcement as a single TextView. The constructor fixes a translucent white
 * italic look once, and bind only replaces the text with the event's text whatever the animated
 * flag says.
 */
package com.vk.libvideo.live.views.chat.g;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.views.chat.ChatPresenterContract;

/** An announcement row of the live chat (someone joined, a gift, a donation): its text in italics. */
public class Announce extends TextView {
    private ChatPresenterContract presenter;

    public Announce(Context context) {
        super(context);
        // Alpha byte 0xcc makes announcements dimmer than comments, which use opaque white.
        setTextColor(0xccffffff);
        setTypeface(getTypeface(), Typeface.ITALIC);
    }

    public void setPresenter(ChatPresenterContract presenter) {
        this.presenter = presenter;
    }

    public void bind(LiveEventModel event, boolean animated) {
        setText(event.text);
    }
}
