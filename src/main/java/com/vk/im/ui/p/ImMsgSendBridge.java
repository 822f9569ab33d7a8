/*
 * A factory contract reached through ImRootBridge.getMsgSendBridge; the caller passes the root
 * bridge itself back in as an argument.
 */
package com.vk.im.ui.p;

import com.vk.im.engine.ImEngine;
import com.vk.im.ui.ImUiModule;
import com.vk.im.ui.themes.DialogThemeBinder;
import com.vk.im.ui.q.h.f.IMsgSendVc;
import com.vk.navigation.ActivityLauncher;

/**
 * Builds the message-sending view controller from the engine, bridges, module, launcher and theme
 * binder.
 */
public interface ImMsgSendBridge {
    IMsgSendVc createMsgSendVc(ImEngine imEngine, ImRootBridge rootBridge, ImUiModule imUiModule, ActivityLauncher activityLauncher, DialogThemeBinder dialogThemeBinder, int i);
}
