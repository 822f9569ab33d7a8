/*
 * Shows a link attachment as a two-row cell: a title on top, the link's host below it, and the
 * message time. inflateView reads the two fallback labels once and wires click and long press to
 * the adapter callback. onBind then fills the rows from the bound attachment. Bubble color changes
 * are applied to the same row view apart from binding.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;


import com.vk.im.ui.R;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.dialogs.BubbleColors;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.formatters.SiteNameExtractor;
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView;

public class MsgPartLinkSmallHolder extends MsgPartHolderBase<AttachLink> {
    private MsgPartIconTwoRowView rowView;
    private String linkTitle;
    private String storyTitle;
    /**
     * A reusable buffer for the subtitle; it is cleared at the start of each bind instead of being
     * reallocated.
     */
    private StringBuilder subtitleBuilder = new StringBuilder();

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Resources res = parent.getContext().getResources();

        MsgPartIconTwoRowView rowView = (MsgPartIconTwoRowView) inflater.inflate(R.layout.vkim_msg_part_link_small, parent, false);
        ViewGroupExtKt.setOnClick(rowView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // Kept in a field because onBind and onBubbleColorsChanged both write to this view.
        this.rowView = rowView;
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }
                return false;
            }
        });

        // Resolved once at inflation so that binding does not look up resources each time.
        linkTitle = res.getString(R.string.vkim_msg_link_single);
        storyTitle = res.getString(R.string.vkim_msg_story_single);

        return rowView;
    }

    @Override
    protected void onBubbleColorsChanged(@NonNull BubbleColors colors) {
        // Re-colors the row whenever the bubble colors change, without a rebind.
        applyColors(rowView, colors);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // TextUtils.isEmpty treats null and "" alike, so a missing title falls back to a generic
        // label.
        if (TextUtils.isEmpty(attach.getLinkTitle())) {
            // The URL prefix picks the label: an untitled URL that starts with the story prefix
            // shows the story label, and any other untitled URL shows the link label.
            boolean isStory = attach.getUrl().startsWith("https://vk.com/story");
            rowView.setTitleText(isStory ? storyTitle : linkTitle);
        } else {
            rowView.setTitleText(Emoji.getInstance().replaceEmoji(attach.getLinkTitle()));
        }

        // Clearing the buffer first stops the host from an earlier binding from being prepended to
        // the new one.
        subtitleBuilder.setLength(0);
        SiteNameExtractor.appendHost(attach.getUrl(), subtitleBuilder);
        rowView.setSubtitleText(subtitleBuilder);

        bindTimeView(args, rowView);
    }
}
