/*
 * Shows only the time text of a forwarded message in a single TextView created by inflateView. The
 * text color comes from the bubble palette, and onBind writes the time through the shared
 * base-class helper.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.dialogs.BubbleColors;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;

public class MsgPartFwdTimeHolder extends MsgPartHolderBase<Attach> {
    private TextView timeView;

    @Override
    public View inflateView(LayoutInflater layoutInflater, ViewGroup vgParent) {
        timeView = (TextView) layoutInflater.inflate(R.layout.vkim_msg_part_fwd_time, vgParent, false);
        return timeView;
    }

    @Override
    protected void onBubbleColorsChanged(@NonNull BubbleColors colors) {
        // Uses the seventh color of the palette, so the time text follows the bubble's color
        // scheme.
        timeView.setTextColor(colors.bubbleColor7);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // Only the time text is bound; the attachment itself is never shown by this part.
        bindTimeText(args, timeView);
    }
}
