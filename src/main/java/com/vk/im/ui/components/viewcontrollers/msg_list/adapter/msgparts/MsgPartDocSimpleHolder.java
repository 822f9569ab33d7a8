/*
 * Shows a document attachment as an icon row. The title has emoji replaced; the subtitle is built
 * from the file size plus the upper-cased extension. A click sends the attachment to the adapter
 * callback, and a long click opens its menu. inflateView must run before onBind or
 * onBubbleColorsChanged, because both use the view it creates.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.formatters.FileSizeFormatter;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.dialogs.BubbleColors;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView;

public class MsgPartDocSimpleHolder extends MsgPartHolderBase<AttachDoc> {
    private MsgPartIconTwoRowView iconTwoRowView;
    /**
     * Reused across binds. onBind clears it with setLength(0) before writing, so text from the
     * previous document does not build up.
     */
    private StringBuilder subtitleBuilder = new StringBuilder();

    @Override
    public View inflateView(LayoutInflater layoutInflater, ViewGroup vgParent) {
        vgParent.getContext();
        iconTwoRowView = (MsgPartIconTwoRowView) layoutInflater.inflate(R.layout.vkim_msg_part_doc_simple,
                vgParent, false);
        // The listener reads msg, nestedMsg and attach when the click happens, so it always
        // reports the data from the latest bind.
        ViewGroupExtKt.setOnClickListener(iconTwoRowView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // The long click is consumed only when a callback is set. Returning false otherwise leaves
        // the event to other handlers.
        iconTwoRowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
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
        iconTwoRowView.setTitleText(Emoji.getInstance().replaceEmoji(attach.getTitle()));
        subtitleBuilder.setLength(0);
        FileSizeFormatter.INSTANCE.format(attach.getSize(), subtitleBuilder);
        // The extension is appended only when it is non-empty. Example: extension "pdf" gives the
        // formatted size followed by " · PDF"; with no extension the subtitle is just the size.
        if (!TextUtils.isEmpty(attach.getExtension())) {
            subtitleBuilder.append(" · ");
            subtitleBuilder.append(attach.getExtension().toUpperCase());
        }
        iconTwoRowView.setSubtitleText(subtitleBuilder);
        bindTimeView(args, iconTwoRowView);
    }
}
