/*
 * Adds opening a profile, skipping the shown card and opening the gifts panel to DonationContract.
 */
package com.vk.libvideo.a0.i.c;

public interface DonationPresenterContract extends DonationContract {
    void openUserProfile(int ownerId);
    void skipCurrent();
    void showGifts();
}
