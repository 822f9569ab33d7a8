/*
 * Shows a single document cell in the grid: a preview image over a rounded placeholder, a caption
 * made of the extension and the file size, and an upload progress overlay. The click and
 * long-click listeners are created once in the constructor. They read the mutable fields written
 * by bind, so they always act on the attachment bound most recently. The progress and upload-state
 * calls are forwarded to UploadVc.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.doc;


import com.vk.im.ui.R;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.formatters.FileSizeFormatter;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.view.UploadProgressView;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.UploadVc;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.Corners;
import com.vk.im.ui.views.FrescoImageView;

class DocViewHolder extends BaseViewHolder {
    /**
     * Resolved from a theme attribute. Used as a uniform radius for the image and placeholder
     * until applyCorners sets per-corner shapes.
     */
    private final int cornerRadius;
    private final FrescoImageView image;
    private final MsgImagePlaceholderDrawable placeholder;
    private final TextView defaultLabel;
    private final TextView playLabel;
    private final UploadVc upload;
    /**
     * Reused across binds and cleared each time, so no new builder is allocated per bind.
     */
    private final StringBuilder infoText;

    private MsgListAdapterCallback callback;
    private Msg msg;
    private NestedMsg nestedMsg;
    private AttachDoc attach;

    public DocViewHolder(View view) {
        super(view, 3);
        Context ctx = view.getContext();
        ctx.getResources();
        image = (FrescoImageView) view.findViewById(R.id.image);
        defaultLabel = (TextView) view.findViewById(R.id.label_default);
        playLabel = (TextView) view.findViewById(R.id.label_play);
        // Overlay clicks are dropped while no callback is bound.
        upload = new UploadVc((UploadProgressView) view.findViewById(R.id.upload), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (callback != null) {
                    callback.onNestedAttachLongClick(msg, nestedMsg, attach);
                }
            }
        });
        infoText = new StringBuilder();

        // Image
        cornerRadius = ContextExtensionsKt.resolveDimenPx(ctx, R.attr.im_msg_part_corner_radius_small);
        placeholder = new MsgImagePlaceholderDrawable(ctx, cornerRadius);
        image.setPlaceholder(placeholder);
        image.setCornerRadius(cornerRadius);

        // A tap on the whole cell reports the bound attachment through onNestedAttachClick.
        ViewGroupExtKt.setClickListener(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNestedAttachClick(msg, nestedMsg, attach);
                }
            }
        });
        // The long click is consumed only when a callback exists. Otherwise false lets the view
        // fall back to default handling.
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
        // Until the first bind, every listener sees a null callback and does nothing.
        callback = null;
        msg = null;
        nestedMsg = null;
        attach = null;
    }

    /**
     * Inflated with the parent for layout params but not attached, because the grid attaches it.
     */
    public static DocViewHolder create(ViewGroup parent) {
        return new DocViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vkim_msg_part_box_doc_item, parent, false));
    }

    @Override
    public void setProgress(int progress) {
        upload.showUploading(progress);
    }

    @Override
    public void updateProgress(int current, int progress, int count) {
        upload.updateProgress(current, progress, count);
    }

    @Override
    public void bind(Msg msg, NestedMsg nestedMsg, Attach attach,
                     SparseIntArray positions, SparseIntArray offsets,
                     MsgListAdapterCallback callback) {
        this.callback = callback;
        this.msg = msg;
        this.nestedMsg = nestedMsg;
        this.attach = (AttachDoc) attach;

        // Both the local and the remote preview images are handed over. FrescoImageView decides
        // which of them to show.
        image.setLocalImage(this.attach.getPreviewLocalImages());
        image.setRemoteImage(this.attach.getPreviewRemoteImages());

        // Builds the caption, for example extension "pdf" becomes "PDF · " followed by the
        // formatted size.
        infoText.setLength(0);
        infoText.append(this.attach.getExtension().toUpperCase())
                .append(" \u00b7 ");
        FileSizeFormatter.INSTANCE.format(this.attach.getSize(), infoText);

        // GIFs show the caption on the play label, and all other files show it on the default
        // label. The unused label is cleared and hidden so that a recycled holder shows no stale
        // text.
        if ("gif".equalsIgnoreCase(this.attach.getExtension())) {
            playLabel.setText(infoText);
            playLabel.setVisibility(View.VISIBLE);
            defaultLabel.setText(null);
            defaultLabel.setVisibility(View.GONE);
        } else {
            playLabel.setText(null);
            playLabel.setVisibility(View.GONE);
            defaultLabel.setText(infoText);
            defaultLabel.setVisibility(View.VISIBLE);
        }

        // The overlay gets the same upload maps that the adapter shares with every item.
        upload.bind(this.attach, positions, offsets);
    }

    @Override
    public void applyCorners(Corners corners) {
        // The placeholder and the image get the same corner shape, so their rounded edges line up.
        placeholder.setCorners(corners);
        image.setCornerRadius(corners);
    }

    @Override
    public void setUploadState(int state) {
        upload.animateDismiss(state);
    }
}
