package com.vk.newsfeed.posting.viewpresenter.settings

import com.vk.dto.newsfeed.PostTopic
import com.vk.newsfeed.posting.PostingContractsSettingsModel
import com.vk.newsfeed.posting.copyright.CopyrightPostingController
import com.vk.newsfeed.posting.PostingContractsSettingsView
import com.vk.newsfeed.posting.PostingSettingsPresenterContract as PostingContractsSettingsPresenter
import java.util.Date

class SettingsPostingPresenter(
    private val settingsModel: PostingContractsSettingsModel,
    private val view: PostingContractsSettingsView
) : PostingContractsSettingsPresenter {

    /**
     * Null until setPostponeDelegate runs; until then hideSchedulePanel and every click routed to
     * it do nothing.
     */
    private var postponeDelegate: PostingPostponeDelegate? = null
    /**
     * The three lock flags are only ever set to true: hideScheduleDialog sets dateLocked,
     * showScheduleDialog sets timeLocked and hidePostponeTime sets repeatLocked. Each one stops
     * one view setter from reaching the view, while visibility is still recomputed.
     */
    private var dateLocked = false
    private var timeLocked = false
    private var repeatLocked = false

    override fun onStart() {
    }

    override fun onStop() {
        copyrightController.dispose()
    }

    /**
     * True if any one of the five view states is on; false only when every one of them is off.
     */
    private fun isAnyOptionActive(): Boolean {
        return view.isScheduled() ||
            view.isAnonymous() ||
            view.isEnabled() ||
            view.isPostponed() ||
            view.isTopicSet()
    }

    private fun applySettings() {
        view.setTopics(settingsModel.getTopics(), settingsModel.getTopicId())
    }

    override fun showDateTime() {
        applySettings()
    }

    override fun hideDateTime() {
        view.hideSchedule()
    }

    override fun showTopicSelector() {
        view.showTopicSelector()
    }

    override fun hideTopicPicker() {
        view.hideTopicPicker()
    }

    override fun hideTopicChip() {
        view.hideTopicChip()
    }

    override fun showPostponeDialog() {
        // With a stored postpone date the view's settings are shown; without one the date dialog
        // opens straight away.
        if(settingsModel.getPostponeDate() != null) {
            view.showSettings()
        }else{
            hideSchedulePanel()
        }
    }

    override fun clearSchedule() {
        view.clearSchedule()
    }

    override fun showPostponeChip() {
        // -1 is the value hidePostponeChip tests for; after this call it reapplies the topic list
        // instead of hiding the panel.
        settingsModel.setTopicId(-1)
        view.resetSettings()
    }

    override fun hidePostponeChip() {
        if (settingsModel.getTopicId() != -1) {
            view.hidePanel()
        } else {
            applySettings()
        }
    }

    override fun setScheduleVisible(visible: Boolean) {
        // Once hideScheduleDialog has run, the view is no longer changed here, but visibility is
        // still recomputed.
        if (!dateLocked) {
            view.setScheduleVisible(visible)
        }

        hideScheduleHint()
    }

    override fun hideScheduleChip() {
        settingsModel.hideScheduleChip()
    }

    override fun hideScheduleDialog() {
        view.setScheduleVisible(false)
        dateLocked = true
    }

    override fun showScheduleDialog() {
        view.setScheduleChecked(false)
        timeLocked = true
    }

    override fun showTopicChip() {
        view.showTopicChip()
    }

    override fun showScheduleHint() {
        settingsModel.setPostponeDate(null)
    }

    override fun hidePostponePanel() {
        // Toggles the flag, so two calls restore the original value.
        settingsModel.setPostponePanelHidden(!settingsModel.isPostponePanelHidden())
    }

    override fun showPostponePanel() {
        settingsModel.showPostponePanel()
    }

    override fun isScheduled() {
        settingsModel.isScheduled()
    }

    override fun setScheduleChecked(checked: Boolean) {
        if (!timeLocked) {
            view.setScheduleChecked(checked)
        }

        hideScheduleHint()
    }

    override fun showPostponeTime() {
        // Toggles as well, so two calls cancel out.
        settingsModel.setPostponeTimeShown(!settingsModel.isPostponeTimeShown())
    }

    override fun setScheduleActive(active: Boolean) {
        view.setScheduleActive(active)

        hideScheduleHint()
    }

    override fun hidePostponeTime() {
        view.setPostponeVisible(false)
        repeatLocked = true
    }

    override fun hideSchedulePanel() {
        // Opens the delegate's dialog seeded with the model's date; a null date falls back to the
        // delegate's default.
        postponeDelegate?.show(settingsModel.getPostponeDate())
    }

    override fun setScheduleDate(date: Date?) {
        view.setScheduleDate(date)
    }

    override fun setPostponeDelegate(delegate: PostingPostponeDelegate) {
        postponeDelegate = delegate
        // Only a date confirmed with the dialog's positive button reaches the model; picker
        // changes alone do not.
        delegate.setDateChangeListener { settingsModel.setPostponeDate(it) }
    }

    override fun setScheduleEnabled(enabled: Boolean) {
        view.setScheduleEnabled(enabled)

        hideScheduleHint()
    }

    override fun setPostponeVisible(visible: Boolean) {
        if (!repeatLocked) {
            view.setPostponeVisible(visible)
        }

        hideScheduleHint()
    }

    override fun setScheduleTopic(topic: PostTopic) {
        settingsModel.setTopicId(topic.id)

        view.setScheduleTopic(topic)
    }

    override fun setPostponeEnabled(enabled: Boolean) {
        view.setPostponeEnabled(enabled)

        hideScheduleHint()
    }

    override fun hideScheduleHint() {
        // Example: with only a topic set, the view becomes visible and settingsActive becomes
        // true; after the topic is cleared, the next call sets both to false.
        view.setVisible(isAnyOptionActive())

        settingsModel.setSettingsActive(isAnyOptionActive())
    }

    override fun onPostponeSettingsClick() {
        view.hideSchedule()
    }

    override fun onPostponeChangeClick() {
        hideSchedulePanel()
    }

    override fun onPostponeRemoveClick() {
        settingsModel.setPostponeDate(null)
        // The model is cleared first, then setScheduleChecked unchecks the view unless timeLocked
        // is set, and always recomputes visibility.
        setScheduleChecked(false)
    }

    override fun onHintClick() {
        hideSchedulePanel()
    }

    override fun onCopyrightClick() {
        view.showSettings()
    }

    override fun onCopyrightDeleteClick() {
        settingsModel.setCopyright(null)
        // setScheduleActive(false) also runs hideScheduleHint, so removing the link can hide the
        // settings area.
        setScheduleActive(false)
    }

    /** The source link, once the server has accepted it, goes with the post. */
    private val copyrightController = CopyrightPostingController(object : CopyrightPostingController.LinkListener {
        override fun onLinkChecked(link: String) = settingsModel.setCopyright(link)
    })

    override fun onCopyrightChangeClick() {
        // Without a context the tap is ignored; otherwise the dialog starts from the model's
        // current link.
        view.getContext()?.let { copyrightController.showDialog(it, settingsModel.getCopyright()) }
    }

    override fun onCopyrightEditClick() = onCopyrightChangeClick()

    override fun onTopicClick() {
        view.hidePanel()
    }

    override fun onTopicChangeClick() {
        showDateTime()
    }

    override fun onTopicDeleteClick() {
        showPostponeChip()
    }

    override fun onAttachClick() {
    }
}
