/*
 * Renders a graffiti attachment inside a message bubble as an image with a placeholder, a
 * selection tint, an upload progress control and a time label. inflateView builds the views and
 * routes taps, long presses and upload-control clicks to the adapter callback. onBind needs those
 * views, and it pushes the bound attachment's images, corner radii, selection state, upload
 * progress and time into them. The handlers read the base class's msg, nestedMsg and attach fields
 * when they fire, so they report whatever was bound last. Corner, index and size changes are
 * passed on to the upload controller.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;


import com.vk.im.ui.R;
import android.content.Context;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.view.UploadProgressView;
import com.vk.im.engine.models.attaches.AttachGraffiti;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.im.ui.views.MsgImageSelectionColorFilter;

public class MsgPartGraffitiHolder extends MsgPartHolderBase<AttachGraffiti> {
    private FrescoImageView imageView;
    private TextView timeView;
    private UploadVc uploadVc;
    /**
     * The placeholder gets the same corner radii as the image in onBind, so its outline matches
     * the image shape while it is showing.
     */
    private MsgImagePlaceholderDrawable placeholder;
    /**
     * Created once per inflation and reused on every bind; it is applied only while the part is
     * selected.
     */
    private ColorFilter selectionFilter;

    @Override
    public void onCornersChanged(int cornerRadius, int hasOverlay, int overlayColor) {
        uploadVc.updateProgress(cornerRadius, hasOverlay, overlayColor);
    }

    public void applySelection(boolean selected) {
        // Passing null removes the filter, so deselecting brings back the image's own colors.
        imageView.setColorFilter(selected ? selectionFilter : null);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Context context = parent.getContext();
        context.getResources();
        View rootView = inflater.inflate(R.layout.vkim_msg_part_graffiti, parent, false);

        imageView = (FrescoImageView) rootView.findViewById(R.id.image);
        timeView = (TextView) rootView.findViewById(R.id.time);

        uploadVc = new UploadVc((UploadProgressView) rootView.findViewById(R.id.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter callback attached, the click is ignored.
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachLongClick(msg, nestedMsg, attach);
                }
            }
        });

        placeholder = new MsgImagePlaceholderDrawable(context);
        selectionFilter = new MsgImageSelectionColorFilter(context);

        // The placeholder drawable is kept in a field so onBind can round its corners to match the
        // image.
        imageView.setPlaceholder(placeholder);

        ViewGroupExtKt.setOnClick(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press is consumed (true) only when a callback took it; otherwise false
                // leaves the event unhandled.
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onIndexChanged(int partIndex) {
        uploadVc.animateDismiss(partIndex);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // Both the local and the remote image lists go to the view; FrescoImageView decides which
        // one to display.
        imageView.setLocalImage(attach.getLocalImageList());
        imageView.setRemoteImage(attach.getImageList());

        // The top radius is used for both top corners and the bottom radius for both bottom
        // corners, so top 12 and bottom 4 give a shape that is rounder at the top.
        imageView.setCornerRadii(args.topCornerRadius, args.topCornerRadius, args.bottomCornerRadius, args.bottomCornerRadius);
        placeholder.setCornerRadii(args.topCornerRadius, args.topCornerRadius, args.bottomCornerRadius, args.bottomCornerRadius);

        applySelection(args.selected);

        // Progress and max are passed as a pair, and the controller gets the attachment so it can
        // tell which upload it shows.
        uploadVc.bind(attach, args.uploadProgress, args.uploadMax);
        bindTimeText(args, timeView);
    }

    @Override
    public void onSizeChanged(int partIndex) {
        uploadVc.animateDismiss(partIndex);
    }
}
