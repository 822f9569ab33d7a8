/*
 * Shows a reply-to-wall-post attachment as a two-row icon view. inflateView inflates it once,
 * caches the two title strings and forwards clicks and long clicks to the adapter callback with
 * msg, nestedMsg and attach. onBind fills both rows depending on whether the reply has text.
 * Bubble colour changes are reapplied through applyColors.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachWallReply;
import com.vk.im.engine.models.dialogs.BubbleColors;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.formatters.MentionStrip;
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView;

public class MsgPartWallPostReplyHolder extends MsgPartHolderBase<AttachWallReply> {
    private MsgPartIconTwoRowView iconTwoRowView;
    private String titleText;
    private String subtitleText;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        final Context context = parent.getContext();
        final Resources resources = context.getResources();
        iconTwoRowView = (MsgPartIconTwoRowView) inflater.inflate(R.layout.vkim_msg_part_wall_post_reply, parent, false);
        // The two strings are read once per inflate and reused in every bind.
        titleText = resources.getString(R.string.vkim_msg_list_wall_reply_title_primary);
        subtitleText = resources.getString(R.string.vkim_msg_list_wall_reply_title_secondary);
        ViewGroupExtKt.setOnClickListener(iconTwoRowView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        iconTwoRowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    // The long click is consumed only when a callback handled it; otherwise false
                    // lets it go on.
                    return true;
                }
                return false;
            }
        });
        return iconTwoRowView;
    }

    @Override
    protected void onBubbleColorsChanged(@NonNull BubbleColors colors) {
        applyColors(iconTwoRowView, colors);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // With no text, the primary string is the title and the secondary one is the subtitle.
        // With text, the reply text becomes the title and the primary string moves down to the
        // subtitle.
        if (TextUtils.isEmpty(attach.getText())) {
            // attach without text
            iconTwoRowView.setTitleText(titleText);
            iconTwoRowView.setSubtitleText(subtitleText);
        } else {
            // attach has text
            final CharSequence textWithoutMention = MentionStrip.stripMentionMarkup(attach.getText());
            final CharSequence decodedText = Emoji.getInstance().replaceEmoji(textWithoutMention);
            iconTwoRowView.setTitleText(decodedText);
            iconTwoRowView.setSubtitleText(titleText);
        }
        // The time is bound last, after both rows are set.
        bindTimeView(args, iconTwoRowView);
    }
}
