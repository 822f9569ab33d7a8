/*
 * View side of the add/follow button: it receives visibility and label/state updates from the
 * presenter.
 */
package com.vk.libvideo.live.views.addbutton;

import com.vk.libvideo.live.base.BaseView;

public interface AddButtonViewContract extends BaseView<AddButtonContract> {
    void setVisible(boolean show);

    void setButtonState(String label, boolean isAdmin, AddButtonContract$State state);
}
