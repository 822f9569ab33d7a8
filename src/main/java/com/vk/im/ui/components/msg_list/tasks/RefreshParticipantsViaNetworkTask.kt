/*
 * Refreshes the given participants' profiles from the network and merges them into the message
 * list state. execute marks the refresh as running, submits the profiles command on the engine's
 * scheduler and delivers the result through the UI queue. Success, failure and cancel each end
 * with finishParticipantsRefresh, failure with the error attached as cause.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.causation.CauseProducer
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeToUiQueue
import io.reactivex.disposables.Disposable

internal class RefreshParticipantsViaNetworkTask(
    private val component: MsgListComponent,
    private val participantIds: ProfilesIds) : UiQueueTask<ProfilesInfo>() {

    private var disposable: Disposable? = null

    override fun onSuccess(profiles: ProfilesInfo) {
        // Merging before onProfilesUpdated lets the component redraw from the updated profiles.
        component.stateHistory.mergeProfiles(profiles)
        component.onProfilesUpdated()
        component.finishParticipantsRefresh(this)
    }

    override fun onFailure(e: Throwable) {
        MsgListComponent.log.exception(e)
        component.finishParticipantsRefresh(CauseProducer.withCause(this, e))
        component.vc?.showError(e)
    }

    override fun onCancel() {
        disposable?.dispose()
        component.finishParticipantsRefresh(this)
    }

    override fun execute() {
        // Set here but not cleared by this task; its callbacks end the refresh through
        // finishParticipantsRefresh.
        component.stateHistory.isRefreshingParticipants = true
        val builder = ProfilesInfoGetArgs.Builder()
        builder.setIds(participantIds)
        builder.setSource(Source.NETWORK)
        builder.setAwaitNetwork(true)
        builder.setChangerTag(component.getChangerTag())
        val cmd = ProfilesGetCmd(builder.build())
        val s = component.imEngine
                .submitSingle(this, cmd)
                .subscribeOn(ImExecutors.scheduler)
        // Kept so onCancel can dispose the request.
        disposable = s.subscribeToUiQueue(this)
    }

    override fun toString(): String {
        return "TaskRefreshParticipantsViaNetwork"
    }

}
