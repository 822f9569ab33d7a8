/*
 * Declares the menu button's view, paired with a MenuButtonContract presenter through BaseView.
 */
package com.vk.libvideo.live.views.menubutton;

import com.vk.libvideo.live.base.BaseView;

public interface MenuButtonViewContract extends BaseView<MenuButtonContract> {
    /**
     * Called on a successful refreshAccessStatus, once isAdded and isOwnerFound hold fresh values;
     * it is not called if the check fails.
     */
    void onAccessChecked();
}
