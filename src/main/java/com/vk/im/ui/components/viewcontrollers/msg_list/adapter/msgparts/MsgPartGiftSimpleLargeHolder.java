/*
 * Shows a simple gift as a large rounded image with an optional description and a time line.
 * inflateView finds the three child views and styles the image. It then wires the image so that a
 * click sends the attachment to the adapter callback and a long click opens its menu. onBind loads
 * the image, shows the message body as the description and writes the time. It therefore expects a
 * message created by a user.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachGiftSimple;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgGiftFillerDrawable;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.FrescoImageView;

public class MsgPartGiftSimpleLargeHolder extends MsgPartHolderBase<AttachGiftSimple> {
    private FrescoImageView imageView;
    private TextView descriptionView;
    private TextView timeView;

    @Override
    public View inflateView(LayoutInflater layoutInflater, ViewGroup vgParent) {
        Context context = vgParent.getContext();
        View root = layoutInflater.inflate(R.layout.vkim_msg_part_gift_simple_large,
                vgParent, false);
        imageView = (FrescoImageView) root.findViewById(R.id.image);
        descriptionView = (TextView) root.findViewById(R.id.description);
        timeView = (TextView) root.findViewById(R.id.time);

        // The same big radius is used for the image, its placeholder and its background filler, so
        // all three share rounded corners.
        imageView.setCornerRadius(cornerRadiusBig);
        imageView.setPlaceholder(new MsgImagePlaceholderDrawable(context, cornerRadiusBig));
        imageView.setBgFillDrawable(new MsgGiftFillerDrawable(context, cornerRadiusBig));

        // Only the image reacts to clicks and long clicks; the description and time views have no
        // listeners here.
        ViewGroupExtKt.setOnClickListener(imageView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // The long click is consumed only when a callback is set; otherwise false is returned and
        // the event is passed on.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        imageView.setRemoteImage(attach.getImageList());

        // The cast requires the bound message to be a MsgFromUser; any other message type throws
        // ClassCastException here.
        String message = ((MsgFromUser) msg).getBody();
        // An empty or null body hides the description, so the text below has no visible effect in
        // that case.
        descriptionView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        descriptionView.setText(Emoji.getInstance().replaceEmoji(message));

        bindTimeText(args, timeView);
    }
}
