/*
 * A message part that shows a message's documents as a grid. inflateView must run first, because
 * it creates the ZhukovLayout, attaches the shared holder pool and connects the adapter. onBind
 * copies the bind arguments into the adapter and refreshes it. Per-attachment events carry a local
 * id, which the adapter maps to a grid index. The event then goes to the view holder at that
 * index. Ids that match no attachment are ignored.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.doc;


import com.vk.im.ui.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.views.image_zhukov.ZhukovLayout;
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool;

public class MsgPartBoxDocPreviewHolder extends MsgPartHolderBase {

    /**
     * Supplied by the caller and handed to the layout, so holders can be reused outside this part.
     */
    private final ZhukovVhPool pool;

    private ZhukovLayout layout;
    private TextView timeView;
    /**
     * Created eagerly, but its attaches list stays null until onBind. The index lookups used by
     * the event methods need onBind to have run.
     */
    private DocGridAdapter adapter = new DocGridAdapter();

    public MsgPartBoxDocPreviewHolder(ZhukovVhPool pool) {
        this.pool = pool;
    }

    @Nullable
    @Override
    public View getPartView(int id) {
        int index = adapter.indexOfLocalId(id);
        if (index < 0) {
            return null;
        }
        // Assumes the layout's child order matches the adapter positions.
        return ((ViewGroup)layout).getChildAt(index);
    }

    @Override
    public void onCornersChanged(int tl, int tr, int br) {
        int index = adapter.indexOfLocalId(tl);
        if (index >= 0) {
            DocViewHolder viewHolder = (DocViewHolder) layout.getViewHolderAt(index);
            viewHolder.updateProgress(tl, tr, br);
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.vkim_msg_part_box_doc, parent, false);
        layout = (ZhukovLayout) v.findViewById(R.id.zhukov);
        timeView = (TextView) v.findViewById(R.id.time);
        layout.setPools(pool);
        layout.setAdapter(adapter);
        return v;
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        bindTimeText(args, timeView);
        // The top radius is used for both top corners and the bottom radius for the bottom-right
        // corner.
        adapter.updateCorners(args.topCornerRadius, args.topCornerRadius, args.bottomCornerRadius);
        adapter.msg = args.msg;
        adapter.nestedMsg = args.nestedMsg;
        adapter.attaches = args.attaches;
        adapter.positions = args.uploadProgress;
        adapter.offsets = args.uploadMax;
        adapter.callback = args.callback;
        // Every field was replaced, so the whole grid is refreshed instead of single items.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIndexChanged(int id) {
        int index = adapter.indexOfLocalId(id);
        // An index of -1 means the id is not in this message, and the event is dropped.
        if (index >= 0) {
            DocViewHolder viewHolder = (DocViewHolder) layout.getViewHolderAt(index);
            viewHolder.setProgress(id);
        }
    }

    @Override
    public void onSizeChanged(int id) {
        int index = adapter.indexOfLocalId(id);
        if (index >= 0) {
            DocViewHolder viewHolder = (DocViewHolder) layout.getViewHolderAt(index);
            viewHolder.setUploadState(id);
        }
    }
}
