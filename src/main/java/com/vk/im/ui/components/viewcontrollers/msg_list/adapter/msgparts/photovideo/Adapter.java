/*
 * Supplies a message's photo and video attachments to a ZhukovLayout grid. Each item's view type
 * comes from its attachment class. Type 1, for images, creates a PhotoViewHolder, and type 2
 * creates a VideoViewHolder. Item sizes come from the main image of the attachment's primary
 * preview, or of the fallback preview when the primary has no images. The owner sets the public
 * fields before refreshing. Binding passes the same message, callback and upload maps to every
 * holder, and CornersHelper applies the corner rounding.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.photovideo;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.CornersHelper;
import com.vk.im.ui.views.image_zhukov.ZhukovAdapter;
import com.vk.im.ui.views.image_zhukov.ZhukovItemSize;

import java.util.List;

class Adapter extends ZhukovAdapter<BaseViewHolder> {

    public @NonNull Msg msg;
    public @Nullable NestedMsg nestedMsg;
    /**
     * A null list counts as zero items.
     */
    public List<? extends Attach> attaches;
    /**
     * Passed unchanged to each holder, which hands them to its upload overlay.
     */
    public SparseIntArray positions;
    public SparseIntArray offsets;
    public MsgListAdapterCallback callback;

    /**
     * Built once from the constructor's context and reused for every holder created.
     */
    private final LayoutInflater inflater;
    private final CornersHelper cornersHelper = new CornersHelper();

    public Adapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getItemCount() {
        return (attaches == null) ? 0 : attaches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every attachment that is not an image maps to type 2. getItemSize, however, throws for
        // anything that is neither an image nor a video.
        Attach attach = attaches.get(position);
        if (attach instanceof AttachImage) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return PhotoViewHolder.create(inflater, parent);

            case 2:
                return VideoViewHolder.create(inflater, parent);

            default:
                // getItemViewType returns only 1 or 2, so this branch is reached only if that
                // method changes.
                throw new IllegalStateException("Unknown viewType: " + viewType);
        }
    }

    @Override
    public void getItemSize(int position, ZhukovItemSize out) {
        Image image;
        Attach attach = attaches.get(position);
        if (attach instanceof AttachImage) {
            AttachImage photo = (AttachImage) attach;
            // The primary preview is used when it has images, and the fallback preview otherwise.
            // For example, a video with an empty primary preview and a 640x360 fallback main image
            // reports 640x360.
            image = (photo.getPrimaryPreview().hasImages() ? photo.getPrimaryPreview() : photo.getFallbackPreview()).getMainImage();
        } else if (attach instanceof AttachVideo) {
            AttachVideo video = (AttachVideo) attach;
            image = (video.getPrimaryPreview().hasImages() ? video.getPrimaryPreview() : video.getFallbackPreview()).getMainImage();
        } else {
            throw new IllegalStateException("Unknown attach: " + attach);
        }
        // getMainImage can yield null. The item is then reported as 0x0.
        if (image == null) {
            out.width = 0;
            out.height = 0;
        } else {
            out.width = image.getWidth();
            out.height = image.getHeight();
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        Attach attach = attaches.get(position);
        // The holder's class was fixed by the view type. PhotoViewHolder casts the attachment to
        // AttachImage, which holds because only images get type 1.
        viewHolder.bind(msg, nestedMsg, attach, positions, offsets, callback);
    }

    @Override
    public void onApplyCorners(BaseViewHolder viewHolder,
                  boolean topLeft, boolean topRight,
                  boolean bottomLeft, boolean bottomRight) {
        cornersHelper.apply(viewHolder, topLeft, topRight, bottomLeft, bottomRight);
    }

    /**
     * Only three radii are taken. The owner passes the top radius twice.
     */
    public void updateCorners(int tl, int tr, int br) {
        cornersHelper.setRadii(tl, tr, br);
    }
}
