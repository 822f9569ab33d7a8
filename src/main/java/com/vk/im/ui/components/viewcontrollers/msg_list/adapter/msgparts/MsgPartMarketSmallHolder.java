/*
 * Shows a market attachment as a two-row cell with the message time. inflateView wires click and
 * long press to the adapter callback and loads two fixed labels once. onBind chooses the row texts
 * depending on whether the attachment has a title. Bubble color changes restyle the same row view.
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
import com.vk.im.engine.models.attaches.AttachMarket;
import com.vk.im.engine.models.dialogs.BubbleColors;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView;

public class MsgPartMarketSmallHolder extends MsgPartHolderBase<AttachMarket> {
    private MsgPartIconTwoRowView rowView;
    /**
     * Generic market description label, shown as the title or as the subtitle depending on the
     * attachment.
     */
    private String marketDescText;
    /**
     * Generic link label, used as the subtitle only when the attachment has no title.
     */
    private String linkSingleText;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Resources res = parent.getContext().getResources();

        MsgPartIconTwoRowView rowView = (MsgPartIconTwoRowView) inflater.inflate(R.layout.vkim_msg_part_market_small, parent, false);
        ViewGroupExtKt.setOnClick(rowView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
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
        // Stored only after the listeners are set; the handlers do not read this field, and onBind
        // and onBubbleColorsChanged do.
        this.rowView = rowView;

        linkSingleText = res.getString(R.string.vkim_msg_link_single);
        marketDescText = res.getString(R.string.vkim_msg_list_market_desc);

        return rowView;
    }

    @Override
    protected void onBubbleColorsChanged(@NonNull BubbleColors colors) {
        // Re-colors the row on bubble color changes without a rebind.
        applyColors(rowView, colors);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // title - short text, subtitle - market desc
        if (TextUtils.isEmpty(attach.getTitle())) {
            // An empty or null title moves the market description up to the title and fills the
            // subtitle with the link label, so both rows have text.
            rowView.setTitleText(marketDescText);
            rowView.setSubtitleText(linkSingleText);
        } else {
            // With a title such as "Shoes", the title shows it with emoji replaced and the
            // subtitle shows the market description.
            rowView.setTitleText(Emoji.getInstance().replaceEmoji(attach.getTitle()));
            rowView.setSubtitleText(marketDescText);
        }

        bindTimeView(args, rowView);
    }
}
