/*
 * Renders a photo attachment inside a message bubble as an image with a placeholder, a selection
 * tint, an upload progress control and a time label. inflateView builds the views and routes taps,
 * long presses and upload-control clicks to the adapter callback. onBind fills the image lists,
 * corner radii, selection, upload progress and time from the bound attachment. getPartView lets
 * callers find this image view by the attachment's local id. Corner, index and size changes are
 * forwarded to the upload controller.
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
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.drawables.RoundCornerColorDrawable;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.im.ui.views.MsgImageSelectionColorFilter;

public class MsgPartPhotoHolder extends MsgPartHolderBase<AttachImage> {
    private FrescoImageView imageView;
    private TextView timeView;
    /**
     * Kept in a field, unlike in the graffiti holder, although the methods shown reach it only
     * during inflation.
     */
    private View rootView;
    private UploadVc uploadVc;
    private MsgImagePlaceholderDrawable placeholder;
    private ColorFilter selectionFilter;

    @Override
    public View getPartView(int localId) {
        return attach != null && ((AttachImage)attach).getLocalId() == localId
                ? imageView
                : null;
    }

    @Override
    public void onCornersChanged(int cornerRadius, int hasOverlay, int overlayColor) {
        // Corner and overlay changes go only to the upload controller; the image's radii change on
        // the next bind.
        uploadVc.updateProgress(cornerRadius, hasOverlay, overlayColor);
    }

    public void applySelection(boolean selected) {
        imageView.setColorFilter(selected ? selectionFilter : null);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Context context = parent.getContext();
        rootView = inflater.inflate(R.layout.vkim_msg_part_photo, parent, false);

        imageView = (FrescoImageView) rootView.findViewById(R.id.image);
        timeView = (TextView) rootView.findViewById(R.id.time);

        uploadVc = new UploadVc((UploadProgressView) rootView.findViewById(R.id.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    // The upload control's click uses the same null check as the other handlers,
                    // so with no callback it does nothing.
                    adapterCallback.onNestedAttachLongClick(msg, nestedMsg, attach);
                }
            }
        });

        placeholder = new MsgImagePlaceholderDrawable(context);
        selectionFilter = new MsgImageSelectionColorFilter(context);

        // The placeholder shows until the images load, and bindSize keeps its corners in step with
        // the image.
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
                if (adapterCallback != null) {
                    adapterCallback.onNestedAttachMenu(msg, nestedMsg, attach);
                    // The long press is consumed only when a callback was there to handle it.
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onIndexChanged(int partIndex) {
        // An index change shows the uploading state for the new index.
        uploadVc.showUploading(partIndex);
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        imageView.setLocalImage(attach.getLocalImageList());
        imageView.setRemoteImage(attach.getRemoteImageList());

        // Corner radii are applied to the image and the placeholder on every bind, so a recycled
        // holder drops the previous part's shape.
        bindSize(args);
        applySelection(args.selected);

        // The controller gets the attachment along with progress and max so it can show this
        // attachment's upload.
        uploadVc.bind(attach, args.uploadProgress, args.uploadMax);
        bindTimeText(args, timeView);
    }

    @Override
    public void onSizeChanged(int partIndex) {
        // A size change makes the upload controller animate its dismissal for the given index.
        uploadVc.animateDismiss(partIndex);
    }

    /**
     * Gives the image and its placeholder the same radii, top pair from the top radius and bottom
     * pair from the bottom radius, so their outlines match.
     */
    private void bindSize(MsgPartHolderBindArgs args) {
        imageView.setCornerRadii(args.topCornerRadius, args.topCornerRadius, args.bottomCornerRadius, args.bottomCornerRadius);
        ((RoundCornerColorDrawable) placeholder).setCornerRadii(args.topCornerRadius, args.topCornerRadius, args.bottomCornerRadius, args.bottomCornerRadius);
    }

}
