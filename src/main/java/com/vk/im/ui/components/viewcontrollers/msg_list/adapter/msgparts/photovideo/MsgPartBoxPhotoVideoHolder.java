/*
 * A message part that lays out a message's photos and videos in a ZhukovLayout grid. inflateView
 * must run before the other methods, because it builds the view, attaches the shared pool and
 * creates the adapter. onBind loads the adapter with the message data and refreshes it, then fills
 * in the time text. The event methods find an attachment's grid index by local id through
 * findIndex. They then call the BaseViewHolder at that index, and skip ids that are not found.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.photovideo;


import com.vk.im.ui.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.base.BaseViewHolder;
import com.vk.im.ui.views.image_zhukov.ZhukovLayout;
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool;

public class MsgPartBoxPhotoVideoHolder extends MsgPartHolderBase {
    private final ZhukovVhPool pool;

    private ZhukovLayout layout;
    private TextView timeView;
    /**
     * Null until inflateView runs. onBind dereferences it without a check.
     */
    private Adapter adapter;

    public MsgPartBoxPhotoVideoHolder(ZhukovVhPool pool) {
        this.pool = pool;
    }

    /**
     * Returns -1 when the adapter or its list is missing or empty, or when no attachment has this
     * id. Otherwise it returns the first match.
     */
    private int findIndex(int localId) {
        if (adapter != null && adapter.attaches != null && !adapter.attaches.isEmpty()) {
            for (int i = 0; i < adapter.attaches.size(); ++i) {
                Attach attach = adapter.attaches.get(i);
                if (attach.getLocalId() == localId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public View getPartView(int localId) {
        int index = findIndex(localId);
        return localId >= 0 ? ((ViewGroup)layout).getChildAt(index) : null;
    }

    @Override
    public void onCornersChanged(int tl, int tr, int br) {
        int index = findIndex(tl);
        if (index >= 0) {
            // The cast to the shared base type covers both photo and video holders.
            BaseViewHolder viewHolder = (BaseViewHolder) layout.getViewHolderAt(index);
            viewHolder.updateProgress(tl, tr, br);
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        Context ctx = parent.getContext();
        View v = inflater.inflate(R.layout.vkim_msg_part_box_photovideo, parent, false);
        layout = (ZhukovLayout) v.findViewById(R.id.zhukov);
        layout.setPools(pool);
        timeView = (TextView) v.findViewById(R.id.time);
        // The adapter takes the parent's context for its inflater.
        adapter = new Adapter(ctx);
        layout.setAdapter(adapter);
        return v;
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        // The top radius is used for both top corners and the bottom radius for the bottom-right
        // corner.
        adapter.updateCorners(args.topCornerRadius, args.topCornerRadius, args.bottomCornerRadius);
        adapter.msg = args.msg;
        adapter.nestedMsg = args.nestedMsg;
        adapter.attaches = args.attaches;
        adapter.positions = args.uploadProgress;
        adapter.offsets = args.uploadMax;
        adapter.callback = args.callback;
        // The whole grid is refreshed because every field was replaced.
        adapter.notifyDataSetChanged();

        bindTimeText(args, timeView);
    }

    @Override
    public void onIndexChanged(int localId) {
        int index = findIndex(localId);
        // Events for ids not in this message are dropped.
        if (index >= 0) {
            BaseViewHolder viewHolder = (BaseViewHolder) layout.getViewHolderAt(index);
            viewHolder.setProgress(localId);
        }
    }

    @Override
    public void onSizeChanged(int localId) {
        int index = findIndex(localId);
        if (index >= 0) {
            BaseViewHolder viewHolder = (BaseViewHolder) layout.getViewHolderAt(index);
            viewHolder.setUploadState(localId);
        }
    }
}
