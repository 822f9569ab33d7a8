/*
 * One callback through which the gifts grid reports the catalogue gift the user picked.
 */
package com.vk.libvideo.live.views.gifts;

import com.vk.dto.gift.CatalogedGift;

/** The presenter of a live's gifts panel: a gift of the catalogue chosen in its grid. */
public interface GiftsContract {
    void selectGift(CatalogedGift gift);
}
