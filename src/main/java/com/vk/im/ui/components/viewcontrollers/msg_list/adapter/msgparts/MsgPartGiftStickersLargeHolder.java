/*
 * Shows a gift sticker pack as a large rounded image, an optional description, a button and a time
 * line. inflateView finds the four child views and styles the image. It gives the image and the
 * button the same pair of listeners: a click sends the attachment to the adapter callback and a
 * long click opens its menu. onBind loads the image, shows the message body as the description and
 * writes the time. It therefore expects a message created by a user.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgGiftFillerDrawable;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.FrescoImageView;

public class MsgPartGiftStickersLargeHolder extends MsgPartHolderBase<AttachGiftStickersProduct> {
    private FrescoImageView imageView;
    private TextView descriptionView;
    private Button buttonView;
    private TextView timeView;

    @Override
    public View inflateView(LayoutInflater layoutInflater, ViewGroup vgParent) {
        final Context context = vgParent.getContext();
        View root = layoutInflater.inflate(R.layout.vkim_msg_part_gift_stickers_large,
                vgParent, false);
        imageView = (FrescoImageView) root.findViewById(R.id.image);
        descriptionView = (TextView) root.findViewById(R.id.description);
        buttonView = (Button) root.findViewById(R.id.button);
        timeView = (TextView) root.findViewById(R.id.time);

        // The big radius is shared by the image, the placeholder and the filler drawable, keeping
        // their corners aligned.
        imageView.setCornerRadius(cornerRadiusBig);
        imageView.setPlaceholder(new MsgImagePlaceholderDrawable(context, cornerRadiusBig));
        imageView.setBgFillDrawable(new MsgGiftFillerDrawable(context, cornerRadiusBig));

        // This listener and the button's listener call the same callback with the same arguments,
        // so both report the same event.
        ViewGroupExtKt.setOnClickListener(imageView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // The long click is consumed only when a callback is set; otherwise false leaves the event
        // unhandled.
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
        // The button is bound to no data in onBind; it only gives a second target for the same
        // attachment click.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // Same rule as the image: the long click is consumed only when a callback is set.
        buttonView.setOnLongClickListener(new View.OnLongClickListener() {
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
        // The cast requires a MsgFromUser; any other message type throws ClassCastException before
        // anything else is bound.
        String message = ((MsgFromUser) msg).getBody();
        // A null or empty body hides the description view. The text is still set, so a later bind
        // with a body only needs the visibility change.
        descriptionView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        descriptionView.setText(Emoji.getInstance().replaceEmoji(message));
        bindTimeText(args, timeView);
    }
}
