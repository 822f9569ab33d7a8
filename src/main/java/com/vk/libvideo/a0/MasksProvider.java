/*
 * Contract for enabling, showing, hiding and loading masks, checking their visibility, and setting
 * a badge count passed as text.
 */
package com.vk.libvideo.a0;

public interface MasksProvider {

    void setMasksEnabled(Boolean enabled);

    void showMasks();

    void hideMasks();

    boolean isMasksVisible();

    void loadMasks();

    void setNewMasksBadgeCount(String count);
}
