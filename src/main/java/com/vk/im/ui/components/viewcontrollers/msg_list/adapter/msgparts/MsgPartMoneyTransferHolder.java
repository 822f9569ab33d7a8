/*
 * Shows a money transfer attachment as a snippet with the transfer's comment as title and a button
 * whose label depends on who is viewing. inflateView loads both button labels once and wires click
 * and long press to the adapter callback. onBind compares the current member with the transfer's
 * two parties to pick the label. Bubble color changes restyle the snippet apart from binding.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;


import com.vk.im.ui.R;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.im.engine.models.attaches.AttachMoneyTransfer;
import com.vk.im.engine.models.dialogs.BubbleColors;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.views.msg.MsgPartSnippetView;

public class MsgPartMoneyTransferHolder extends MsgPartHolderBase<AttachMoneyTransfer> {
    private MsgPartSnippetView snippetView;
    /**
     * Button label for a viewer who is the sender or the recipient.
     */
    private String openText;
    /**
     * Button label for any other viewer.
     */
    private String aboutText;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Resources res = parent.getContext().getResources();
        MsgPartSnippetView snippetView = (MsgPartSnippetView) inflater.inflate(R.layout.vkim_msg_part_money_transfer, parent, false);
        this.snippetView = snippetView;

        openText = res.getString(R.string.vkim_msg_list_money_transfer_open);
        aboutText = res.getString(R.string.vkim_msg_list_money_transfer_about);

        ViewGroupExtKt.setOnClick(snippetView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        snippetView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }
                return false;
            }
        });
        return snippetView;
    }

    @Override
    protected void onBubbleColorsChanged(@NonNull BubbleColors colors) {
        // Uses the snippet-specific color routine, not the two-row one used by the link and market
        // cells.
        applySnippetColors(snippetView, colors);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // The current member's id from the bind args is the viewer the button label is chosen for.
        int myId = args.currentMember.getId();

        snippetView.setTitle(attach.getComment(), 1);
        // For a transfer from 5 to 7, viewer 5 or 7 sees the open label and viewer 9 sees the
        // about label.
        if (myId == attach.getFromId() || myId == attach.getToId()) {
            snippetView.setButtonText(openText);
        } else {
            snippetView.setButtonText(aboutText);
        }
        bindTimeView(args, snippetView);
    }
}
