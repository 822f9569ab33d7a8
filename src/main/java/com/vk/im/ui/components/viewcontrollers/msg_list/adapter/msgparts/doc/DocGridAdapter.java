/*
 * Feeds the document attachments of one message into a ZhukovLayout grid. The owner assigns the
 * public fields and then calls notifyDataSetChanged. The layout then asks this adapter for the
 * item count, the size of each item and a DocViewHolder for each item. Each size comes from the
 * document's preview or thumb. Binding hands every holder the same message, callback and upload
 * maps. Corner rounding goes through a CornersHelper whose radii are set with updateCorners.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.doc;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.CornersHelper;
import com.vk.im.ui.views.image_zhukov.ZhukovAdapter;
import com.vk.im.ui.views.image_zhukov.ZhukovItemSize;

import java.util.List;

class DocGridAdapter extends ZhukovAdapter<DocViewHolder> {

    public Msg msg;
    public NestedMsg nestedMsg;
    /**
     * Each element is cast to AttachDoc when sized or bound, so the list may hold only documents.
     * A null list counts as zero items.
     */
    public List<? extends Attach> attaches;
    /**
     * positions and offsets are passed unchanged to every holder's bind, which forwards them to
     * its upload overlay.
     */
    public SparseIntArray positions;
    public SparseIntArray offsets;
    public MsgListAdapterCallback callback;

    private CornersHelper cornersHelper = new CornersHelper();

    @Override
    public int getItemCount() {
        return (attaches == null) ? 0 : attaches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All items use DocViewHolder, so one view type is enough.
        return 0;
    }

    @Override
    public DocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DocViewHolder.create(parent);
    }

    @Override
    public void getItemSize(int position, ZhukovItemSize out) {
        // The preview is preferred, then the thumb. For example, a document without a preview but
        // with a 320x240 thumb reports 320x240. A document with neither image reports 0x0.
        AttachDoc attach = (AttachDoc) attaches.get(position);
        if (attach.hasPreview()) {
            Image image = attach.getPreview();
            out.width = image.getWidth();
            out.height = image.getHeight();
        } else if (attach.hasThumb()) {
            Image image = attach.getThumb();
            out.width = image.getWidth();
            out.height = image.getHeight();
        } else {
            out.width = 0;
            out.height = 0;
        }
    }

    @Override
    public void onBindViewHolder(DocViewHolder viewHolder, int position) {
        AttachDoc attach = (AttachDoc) attaches.get(position);
        viewHolder.bind(msg, nestedMsg, attach, positions, offsets, callback);
    }

    @Override
    public void onApplyCorners(DocViewHolder viewHolder,
                  boolean topLeft, boolean topRight,
                  boolean bottomLeft, boolean bottomRight) {
        cornersHelper.apply(viewHolder, topLeft, topRight, bottomLeft, bottomRight);
    }

    /**
     * Only three radii are taken. The owner passes the top radius for both top corners.
     */
    public void updateCorners(int tl, int tr, int br) {
        cornersHelper.setRadii(tl, tr, br);
    }

    /**
     * Linear scan that returns the first match, or -1 if no attachment has this local id. The loop
     * calls size() without a null check, so attaches must already be set.
     */
    public int indexOfLocalId(int localId) {
        for (int i = 0; i < attaches.size(); ++i) {
            Attach attach = attaches.get(i);
            if (attach.getLocalId() == localId) {
                return i;
            }
        }
        return -1;
    }
}
