/*
 * Shows a conversation's link attachments and carries out the open and copy actions for them. It
 * keeps a simple attaches model and builds a link view controller bound to itself. Opening goes
 * through the bridge's link handler with the current peer id; copying puts the URL on the
 * clipboard and then shows a short confirmation toast.
 */
package com.vk.im.ui.components.attaches_history.attaches;

import android.content.Context;

import com.vk.core.util.ContextExtKt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.attaches.AttachLink;
import com.vk.im.engine.models.attaches.MediaType;
import com.vk.im.ui.R;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.bridges.ImLinkBridge;
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel;
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC;
import com.vk.im.ui.components.attaches_history.attaches.vc.LinkHistoryAttachesVC;
import com.vk.im.ui.utils.ClipboardUtils;

public final class LinkAttachesComponent extends HistoryAttachesComponent {

    private final SimpleAttachesModel simpleAttachesModel;
    private final Context context;

    public LinkAttachesComponent(ImEngine engine,
                                 ImBridge bridge,
                                 Context context,
                                 MediaType type,
                                 int msgVhWidth) {
        super(engine, bridge, context, type, msgVhWidth);
        this.context = context;

        simpleAttachesModel = new SimpleAttachesModel();
    }

    @Override
    protected SimpleAttachesModel getModel() {
        return simpleAttachesModel;
    }

    @Override
    protected HistoryAttachesVC createViewController() {
        return new LinkHistoryAttachesVC(context, this, 100);
    }

    public final void openLink(AttachLink attach)
    {
        // Only the context, the attach and the peer id, boxed as an Integer, are passed; the other
        // three arguments are null.
        getBridge().getLinkBridge().openLink(context, attach, null, null, Integer.valueOf(getPeerId()), null);
    }

    public final void copyLink(AttachLink attach)
    {
        // The toast, using the vkim_link_copied string, is shown only after the URL has been
        // placed on the clipboard.
        ClipboardUtils.copyText(context, attach.getUrl());
        // 0 is the short toast duration.
        ContextExtKt.showToast(context, R.string.vkim_link_copied, 0);
    }

}
