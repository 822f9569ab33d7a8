/*
 * Context menu entries for a video attachment in the attachment history. Each entry holds the
 * string resource id of its title, and getTitleId returns that id so the menu can show a label.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.video;


import com.vk.im.ui.R;
/**
 * Контекстное меню к видео вложению.
 */
public enum VideoAttachMenu {
    COPY_LINK(R.string.vkim_history_attaches_video_menu_copy_link),
    GO_TO_MSG(R.string.vkim_history_attach_open_msg),
    SHARE(R.string.vkim_history_attaches_video_menu_share),
    ADD(R.string.vkim_history_attaches_video_menu_add),
    ADD_TO_ALBUM(R.string.vkim_history_attaches_video_menu_add_to_album),
    DELETE(R.string.vkim_history_attaches_video_menu_delete);

    /**
     * A string resource id from R.string, set once per constant.
     */
    private final int titleId;

    VideoAttachMenu(int titleId) {
        this.titleId = titleId;
    }

    public final int getTitleId() {
        return titleId;
    }
}
