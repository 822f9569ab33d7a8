package com.vk.newsfeed.posting

/** The presenter of the composer's settings row, with the taps on its chips and menus. */
interface PostingSettingsPresenterContract : PostingContractsSchedulePresenter {
    fun onPostponeSettingsClick()
    fun onPostponeChangeClick()
    fun onPostponeRemoveClick()
    fun onCopyrightClick()
    fun onCopyrightChangeClick()
    fun onCopyrightDeleteClick()
    fun onCopyrightEditClick()
    fun onTopicClick()
    fun onTopicChangeClick()
    fun onTopicDeleteClick()
    fun onHintClick()
    fun onAttachClick()
}
