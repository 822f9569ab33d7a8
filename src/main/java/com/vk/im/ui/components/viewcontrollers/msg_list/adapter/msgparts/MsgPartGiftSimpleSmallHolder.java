/*
 * Shows a simple gift as a small rounded image with a time line. inflateView attaches the click
 * and long-click listeners to the whole root view, so any touch inside the part reaches the
 * adapter callback. onBind loads the remote image and writes the time.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.im.engine.models.attaches.AttachGiftSimple;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.FrescoImageView;

public class MsgPartGiftSimpleSmallHolder extends MsgPartHolderBase<AttachGiftSimple> {
    private FrescoImageView imageView;
    private TextView timeView;

    @Override
    public View inflateView(LayoutInflater layoutInflater, ViewGroup vgParent) {
        Context context = vgParent.getContext();
        View root = layoutInflater.inflate(R.layout.vkim_msg_part_gift_simple_small,
                vgParent, false);
        imageView = (FrescoImageView) root.findViewById(R.id.image);
        timeView = (TextView) root.findViewById(R.id.time);

        // Unlike the large variant, no background filler is set; only the corner radius and a
        // placeholder of the same radius are applied.
        imageView.setCornerRadius(cornerRadiusBig);
        imageView.setPlaceholder(new MsgImagePlaceholderDrawable(context, cornerRadiusBig));

        // The listener sits on the root rather than the image, so taps on the time text also count
        // as attachment clicks.
        ViewGroupExtKt.setOnClickListener(root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // Returns true only when a callback exists and has been asked to open the attachment menu;
        // without one the long click is left unconsumed.
        root.setOnLongClickListener(new View.OnLongClickListener() {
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
        bindTimeText(args, timeView);
    }
}
