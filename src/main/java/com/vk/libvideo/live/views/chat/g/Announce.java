package com.vk.libvideo.live.views.chat.g;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.views.chat.ChatContract2;

/** An announcement row of the live chat (someone joined, a gift, a donation): its text in italics. */
public class Announce extends TextView {
    private ChatContract2 presenter;

    public Announce(Context context) {
        super(context);
        setTextColor(0xccffffff);
        setTypeface(getTypeface(), Typeface.ITALIC);
    }

    public void setPresenter(ChatContract2 presenter) {
        this.presenter = presenter;
    }

    public void bind(LiveEventModel event, boolean animated) {
        setText(event.text);
    }
}
