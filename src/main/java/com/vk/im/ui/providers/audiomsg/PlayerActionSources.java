/*
 * Holds the shared player action sources as constants, and the private constructor keeps the class
 * from being instantiated.
 */
package com.vk.im.ui.providers.audiomsg;

public final class PlayerActionSources {

    static {
        new PlayerActionSource("SCREEN_EXIT", null);
    }

    /**
     * These three sources carry a null analytics name, so getAnalyticsName returns null for them.
     */
    public static final PlayerActionSource CLEAR_CACHE = new PlayerActionSource("CLEAR_CACHE", null);
    public static final PlayerActionSource DB_CORRUPTION = new PlayerActionSource("DB_CORRUPTION", null);
    public static final PlayerActionSource LOGOUT = new PlayerActionSource("LOGOUT", null);

    /**
     * These sources pair a lowercase analytics name with the uppercase name that toString returns.
     */
    public static final PlayerActionSource MSG_LIST_ATTACH = new PlayerActionSource("MSG_LIST_ATTACH", "msg_list_attach");
    public static final PlayerActionSource MSG_LIST_PLAYER = new PlayerActionSource("MSG_LIST_PLAYER", "msg_list_player");
    public static final PlayerActionSource DIALOGS_LIST_PLAYER = new PlayerActionSource("DIALOGS_LIST_PLAYER", "dialogs_list_player");
    public static final PlayerActionSource NOTIFICATION = new PlayerActionSource("NOTIFICATION", "notification");

    private PlayerActionSources() {
    }

}
