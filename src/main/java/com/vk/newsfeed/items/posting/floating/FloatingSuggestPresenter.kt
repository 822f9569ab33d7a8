/*
 * Drives a floating banner for a situational suggest. bind pushes the suggest's image, texts and
 * colors into the view and decides whether it is visible. Swipe, close and action clicks report or
 * run the suggest and then unbind it. The banner is visible only for a suggest of type "float"
 * while the suppression level is zero, and any Rx work is handed to the entries list's
 * disposables.
 */
package com.vk.newsfeed.items.posting.floating

import com.vk.core.util.RxUtil
import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.log.L
import com.vk.newsfeed.contracts.EntriesListView as EntriesListPresenterContract
import com.vk.newsfeed.helpers.posting.SituationalPostingHelper

class FloatingSuggestPresenter(private val view: FloatingSuggestViewContract, private val entriesList: EntriesListPresenterContract) : FloatingSuggestContract {

    private var suggest: SituationalSuggest? = null
    private var suppressionLevel: Int = 0
    /**
     * Stops a second swipe from being reported until the banner is shown again, since only
     * setIsVisible(true) clears it.
     */
    private var dismissed = false

    override fun bind(suggest: SituationalSuggest?) {
        this.suggest = suggest
        // Unbinding hides the banner but leaves the view's last image, texts and colors in place.
        if (suggest == null) {
            setIsVisible(false)
            return
        } else {
            setIsVisible(shouldShow())
        }
        // With no image the URL is null and rounding defaults to false.
        view.setImage(suggest.getImage()?.getUrl(), suggest.getImage()?.isRounded() ?: false)
        view.setTitleText(suggest.getText())
        view.setActionText(suggest.getActionText())
        suggest.getPlaceholderStyle()?.apply {
            view.setTitleTextColor(getTitleColor())
            view.setActionTextColor(getActionColor())
            view.setBackgroundViewColor(getBackgroundColor())
            view.setCloseButtonColor(getCloseButtonColor())
        }
    }

    private fun sendSuggestAction(action: String) {
        // With no suggest bound, the action is reported with id 0.
        val id = suggest?.let { it.getId() } ?: 0
        val disposable = SituationalPostingHelper.reportAction(id, action).subscribe(RxUtil.emptyConsumer(), RxUtil.emptyConsumer())
        // Registering the subscription with the entries list ties its lifetime to the list's
        // disposables, and both results are ignored.
        entriesList.addDisposable(disposable)
    }

    override fun onSwiped() {
        if (dismissed) return
        L.d("SWIPED!!!")
        sendSuggestAction("swipe")
        bind(null)
        // This is set after bind(null) because its setIsVisible(false) does not touch the flag.
        dismissed = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setSuppressionLevel(level: Int) {
        suppressionLevel = level
        // Visibility is re-evaluated at once, so raising the level above zero hides a shown float
        // suggest and dropping it back to zero shows it again.
        setIsVisible(shouldShow())
    }

    override fun onActionClick() {
        suggest?.apply {
            // handleAction may return null, in which case nothing is subscribed, and the banner is
            // unbound either way.
            SituationalPostingHelper.handleAction(view.getContext(), this, entriesList.getRef())?.let {
                it.subscribe(RxUtil.emptyConsumer(), RxUtil.emptyConsumer())
                        ?.let { disposable -> entriesList.addDisposable(disposable) }
            }
        }
        bind(null)
    }

    override fun setIsVisible(visible: Boolean) {
        if (visible) {
            dismissed = false
        }
        view.setIsVisible(visible)
    }

    override fun onClose() {
        sendSuggestAction("close")
        bind(null)
    }

    // Only suggests of the "float" type are shown, and only while nothing suppresses them
    private fun shouldShow(): Boolean {
        return suggest?.getType() == "float" && suppressionLevel == 0
    }
}
