/*
 * Renders a map attachment as a static map at the attachment's coordinates, with rounded corners,
 * an optional corner overlay color, a selection mask and a time label. inflateView looks up the
 * views, resolves the mask color once and sends taps and long presses to the adapter callback.
 * onBind repositions the map and reapplies corners, overlay and selection on every bind.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;


import com.vk.im.ui.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExtKt;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.core.view.StaticMapView;
import com.vk.im.engine.models.attaches.AttachMap;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;

public class MsgPartMapHolder extends MsgPartHolderBase<AttachMap> {
    private StaticMapView mapView;
    private TextView timeView;
    private View cornersView;
    /**
     * A resolved color int, not a resource id, so it can be handed straight to the map as an
     * overlay.
     */
    private int selectionMaskColor;
    private Context context;

    public void applySelection(boolean selected) {
        // When the part is not selected, null is passed, so no overlay color is set.
        mapView.setOverlayColor(selected ? selectionMaskColor : null);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup parent) {
        context = parent.getContext();
        View rootView = inflater.inflate(R.layout.vkim_msg_part_map, parent, false);

        mapView = (StaticMapView) rootView.findViewById(R.id.map);
        timeView = (TextView) rootView.findViewById(R.id.time);
        cornersView = rootView.findViewById(R.id.vkim_corners_hack);
        selectionMaskColor = ContextExtensionsKt.getColorCompat(context, R.color.vkim_msg_part_selection_mask);
        // The map's own click handling is switched off, which leaves the root view's click and
        // long-click handlers below to handle taps.
        mapView.setEnableInternalClickListener(false);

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
                    // true consumes the long press only when a callback handled it.
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onBind(MsgPartHolderBindArgs args) {
        mapView.showLocation(attach.getLatitude(), attach.getLongitude());
        mapView.setCornerRadius(args.cornerRadius);
        // Color 0 is fully transparent, so the corners view shows nothing when the bind args
        // report no overlay.
        cornersView.setBackgroundColor(args.hasOverlay ? args.overlayColor : 0);
        applySelection(args.selected);

        bindTimeText(args, timeView);
    }
}
