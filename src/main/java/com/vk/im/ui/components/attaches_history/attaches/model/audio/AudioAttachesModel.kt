/*
 * Keeps the paged list of audio attachments in a BehaviorSubject and marks which item is playing
 * or paused by combining that list with an outside stream of track states. New history attachments
 * come in through itemMapper with an EMPTY state. observeItems then sets each item's state again
 * whenever either the list or the track state changes. state casts the subject's current value, so
 * only AudioAttachesState values should be pushed into it.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.audio

import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.l.BaseAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackState.Empty
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackState.Paused
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioTrackState.Playing
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.media.audio.AudioTrack
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

class AudioAttachesModel(
    private val trackStates: Observable<AudioTrackState>
) : BaseAttachesModel<AudioAttachListItem>() {

    /**
     * It starts with empty items and loading, hasMore and refreshing all false, so state can be
     * read before any page arrives.
     */
    private val stateSubject = BehaviorSubject.createDefault<PageLoadingState<AudioAttachListItem>>(
        AudioAttachesState(emptyList(), false, false, false)
    )

    /**
     * The cast expects every attachment given here to be audio; any other type throws
     * ClassCastException.
     */
    override val itemMapper: (HistoryAttach) -> AudioAttachListItem = {
        AudioAttachListItem(it.attach as AttachAudio, it.msgVkId, AudioAttachListItem.State.EMPTY)
    }

    override val subject: BehaviorSubject<PageLoadingState<AudioAttachListItem>> = stateSubject

    override val state: AudioAttachesState
        get() = subject.value as AudioAttachesState

    fun getTracks(): List<AudioTrack> = state.items.map { AudioTrack(it.attachAudio) }

    override fun observeItems(): Observable<List<AudioAttachListItem>> {
        // combineLatest emits only after both the list and trackStates have emitted at least once.
        return Observable.combineLatest(subject.map { it.items }, trackStates,
            BiFunction<List<AudioAttachListItem>, AudioTrackState, List<AudioAttachListItem>> { audioAttachListItems, audioTrackState ->
                audioAttachListItems.map { attaches ->
                    if (attaches.attachAudio.id == audioTrackState.trackId) {
                        when (audioTrackState) {
                            is Empty -> attaches.copy(state = AudioAttachListItem.State.EMPTY)
                            is Playing -> attaches.copy(state = AudioAttachListItem.State.PLAYING)
                            is Paused -> attaches.copy(state = AudioAttachListItem.State.PAUSED)
                        }
                    } else {
                        // Any item whose id differs from the current track id is reset to EMPTY.
                        // For example, with trackId 7 only items whose attachment id is 7 take the
                        // track's state. Empty carries id -1, so it matches no item unless an
                        // attachment has id -1.
                        attaches.copy(state = AudioAttachListItem.State.EMPTY)
                    }
                }
            })
    }
}
