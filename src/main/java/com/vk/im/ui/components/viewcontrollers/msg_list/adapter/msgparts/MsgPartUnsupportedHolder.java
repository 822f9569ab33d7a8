/*
 * Shows a fixed two-row cell for an attachment of any type, and binding updates only the time. Its
 * click and long-press handlers do not read the base class's fields when they fire; they use
 * copies that onBind takes, together with the adapter callback. Until the first bind those copies
 * are null, so the handlers ignore taps.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;


import com.vk.im.ui.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView;

public class MsgPartUnsupportedHolder extends MsgPartHolderBase<Attach> {
    /**
     * A copy of adapterCallback taken in onBind; it is null before the first bind.
     */
    private MsgListAdapterCallback callback;
    private MsgPartIconTwoRowView rowView;

    /**
     * Together with the next two fields, a copy of the values bound last, which the handlers pass
     * to the callback.
     */
    private Msg unsupportedMsg;
    private NestedMsg unsupportedNestedMsg;
    private Attach unsupportedAttach;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        parent.getContext();

        MsgPartIconTwoRowView rowView = (MsgPartIconTwoRowView) inflater.inflate(R.layout.vkim_msg_part_unsupported, parent, false);
        // Uses a plain click listener instead of the ViewGroupExtKt helper used by the other
        // holders.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachClick(unsupportedMsg, unsupportedNestedMsg, unsupportedAttach);
                }
            }
        });
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachMenu(unsupportedMsg, unsupportedNestedMsg, unsupportedAttach);
                    // true consumes the long press only when a callback was copied during binding.
                    return true;
                }
                return false;
            }
        });

        this.rowView = rowView;
        return rowView;
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // Binding stores the base class's values for the handlers and touches only the time view,
        // so the cell looks the same for every unsupported attachment.
        callback = adapterCallback;
        // The three values are copied together so each callback call reports the message, nested
        // message and attachment of a single binding.
        unsupportedMsg = msg;
        unsupportedNestedMsg = nestedMsg;
        unsupportedAttach = attach;
        bindTimeView(args, rowView);
    }
}
