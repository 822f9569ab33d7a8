/*
 * View interface that WritePresenter drives: red dot, write-panel state, input visibility and
 * contents, and the mask button. It extends BaseView typed to WriteContract.
 */
package com.vk.libvideo.live.views.write;

import com.vk.libvideo.live.base.BaseView;

public interface WriteViewContract extends BaseView<WriteContract> {

    void setRedDot(boolean show);

    void setState(WriteContract.State state);

    void setInputVisible(boolean show);
    void setMaskButtonState(boolean checked);

    void hideMaskButton();

    void showInput();

    void hideInput();

    boolean isInputFocused();
    void onStarted();
    void clearInput();

    void clearText();

}
