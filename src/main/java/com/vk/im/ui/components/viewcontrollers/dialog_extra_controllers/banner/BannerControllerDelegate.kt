package com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner

/** Told by [BannerVc] how far its banners reach over the content below them. */
interface BannerControllerDelegate {
    /** [offset]: the tallest banner shown (or showing), px, with a small gap. */
    fun onBannerOffsetChanged(offset: Int)
}
