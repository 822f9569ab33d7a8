/*
 * Shows a single photo cell in the grid: a FrescoImageView over a placeholder drawable, plus an
 * upload progress overlay. The click and long-click listeners are installed once in the
 * constructor. They read the callback, message and attachment fields that bind overwrites, so they
 * act on whatever was bound most recently. The progress, upload-state and corner calls are
 * forwarded to UploadVc, the image and the placeholder.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.photovideo;


import com.vk.im.ui.R;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.view.UploadProgressView;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.UploadVc;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.Corners;
import com.vk.im.ui.views.FrescoImageView;

class PhotoViewHolder extends BaseViewHolder {
    private final FrescoImageView image;
    private final MsgImagePlaceholderDrawable placeholder;
    private final UploadVc upload;

    private MsgListAdapterCallback callback;
    private Msg msg;
    private NestedMsg nestedMsg;
    /**
     * Typed as AttachImage, because the adapter routes only images to this holder.
     */
    private AttachImage attach;

    public PhotoViewHolder(View view) {
        super(view, 1);
        Context ctx = view.getContext();
        image = (FrescoImageView) view.findViewById(R.id.image);
        // Created without a radius. The radius is applied a few lines below, together with the
        // image's radius.
        placeholder = new MsgImagePlaceholderDrawable(ctx);
        // Overlay clicks do nothing until a callback is bound.
        upload = new UploadVc((UploadProgressView) view.findViewById(R.id.upload), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onNestedAttachLongClick(msg, nestedMsg, attach);
                }
            }
        });

        // Image
        int cornerRadius = ContextExtensionsKt.resolveDimenPx(ctx, R.attr.im_msg_part_corner_radius_small);
        // The image and the placeholder get the same theme radius, so the placeholder's rounding
        // matches the loaded photo until applyCorners sets per-corner shapes.
        image.setPlaceholder(placeholder);
        image.setCornerRadius(cornerRadius);
        placeholder.setCornerRadius(cornerRadius);

        // A tap anywhere on the cell reports the bound photo through onNestedAttachClick.
        ViewGroupExtKt.setClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // The long click is consumed only when a callback exists. Returning false otherwise leaves
        // the event to default handling.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (callback != null) {
                    callback.onNestedAttachMenu(msg, nestedMsg, attach);
                    return true;
                }
                return false;
            }
        });
        // Until the first bind, all listeners see a null callback and ignore input.
        callback = null;
        msg = null;
        nestedMsg = null;
        attach = null;
    }

    /**
     * Uses the adapter's shared inflater and does not attach to the parent, because the grid
     * attaches it.
     */
    public static PhotoViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PhotoViewHolder(inflater.inflate(R.layout.vkim_msg_part_box_photovideo_photo, parent, false));
    }

    @Override
    public void bind(Msg msg, NestedMsg nestedMsg, Attach attach,
                     SparseIntArray positions, SparseIntArray offsets,
                     MsgListAdapterCallback callback) {
        this.callback = callback;
        this.msg = msg;
        this.nestedMsg = nestedMsg;
        // A non-image attachment would throw a ClassCastException here. The adapter's view-type
        // split prevents that.
        this.attach = (AttachImage) attach;
        // Both the local and the remote image lists are passed. FrescoImageView chooses which one
        // to display.
        image.setLocalImage(this.attach.getLocalImageList());
        image.setRemoteImage(this.attach.getRemoteImageList());
        // The overlay receives the same upload maps that the adapter shares across all items.
        upload.bind(attach, positions, offsets);
    }

    @Override
    public void applyCorners(Corners corners) {
        // The image and the placeholder get the same corner shape, so their rounded edges stay
        // aligned.
        image.setCornerRadius(corners);
        placeholder.setCorners(corners);
    }

    /**
     * Forwards to the overlay, which switches to its uploading display.
     */
    @Override
    public void setProgress(int progress) {
        upload.showUploading(progress);
    }

    @Override
    public void updateProgress(int current, int progress, int count) {
        upload.updateProgress(current, progress, count);
    }

    /**
     * Forwards to the overlay's dismiss animation.
     */
    @Override
    public void setUploadState(int state) {
        upload.animateDismiss(state);
    }
}
