/*
 * Shows a voice-message attachment inside a message bubble, with a play/pause icon, a seekable
 * waveform, the formatted duration, a send time and an optional transcript area. inflateView finds
 * the views and sends clicks, long presses, play, pause and waveform drags to adapterCallback,
 * reading msg, nestedMsg, attach and content only when each event fires. onBind fills the views
 * from the attachment and the bind args, then calls updatePlaybackState to match the icon and
 * waveform to audioInfo, which onAudioInfoChanged also refreshes between binds. The companion
 * helpers turn a duration into a bubble width.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.extensions.onClick as click
import com.vk.core.util.DurationFormatter
import com.vk.core.util.Screen
import androidx.core.view.isVisible
import com.vk.im.engine.models.ImExperimentsProvider
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.AudioMsgInfo
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.AudioMsgStatusView
import com.vk.im.ui.views.WaveFormView
import kotlin.math.min
import kotlin.math.roundToInt

class MsgPartAudioMsgHolder : MsgPartHolderBase<AttachAudioMsg>() {
    // UI
    private lateinit var iconView: AudioMsgStatusView
    private lateinit var waveFormView: WaveFormView
    private lateinit var durationView: TextView
    private lateinit var timeView: TextView

    private lateinit var transcriptionView: TextView
    private lateinit var transcriptHideBtn: ImageView
    private lateinit var progressView: View

    private lateinit var durationFormatter: DurationFormatter
    private lateinit var durationSb: StringBuilder

    // Data
    private var content: WithUserContent? = null
    /**
     * Player state; its position is compared with attach.localId to tell whether this attachment
     * is the active one.
     */
    private var audioInfo: AudioMsgInfo? = null

    init {
        ImExperimentsProvider.DEFAULTS.audioTranscriptReplyActionsEnabled()
    }

    /**
     * Runs on player updates without a rebind, so it replaces audioInfo and redraws only the icon
     * and waveform, leaving the transcript and duration as last bound.
     */
    override fun onAudioInfoChanged(info: AudioMsgInfo) {
        audioInfo = info
        updatePlaybackState()
    }

    override fun inflateView(inflater: LayoutInflater, cont: ViewGroup): View {
        val context = cont.context
        val bubbleContainer = inflater.inflate(R.layout.vkim_msg_part_audiomsg, cont, false)

        iconView = bubbleContainer.findViewById(R.id.icon)
        waveFormView = bubbleContainer.findViewById(R.id.waveform)
        durationView = bubbleContainer.findViewById(R.id.duration)
        timeView = bubbleContainer.findViewById(R.id.time)
        transcriptionView = bubbleContainer.findViewById(R.id.transcription)
        transcriptHideBtn = bubbleContainer.findViewById(R.id.transcript_hide_btn)
        progressView = bubbleContainer.findViewById(R.id.transcript_progress)

        durationFormatter = DurationFormatter(context)
        durationSb = StringBuilder()

        // The listeners dereference msg and attach with !! when they fire, so they rely on onBind
        // having run for the current item.
        bubbleContainer.click { adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!) }
        // The long press counts as handled only if the callback expression is non-null, so with no
        // adapterCallback it is not consumed.
        bubbleContainer.setOnLongClickListener { adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!) != null }

        iconView.setPlayClickListener { adapterCallback?.onAudioMsgPlay(content!!, attach!!) }
        transcriptionView.click { adapterCallback?.onNestedAudioMsgClick(msg!!, nestedMsg, attach!!) }
        iconView.setPauseClickListener { adapterCallback?.onAudioMsgPause(content!!, attach!!) }
        waveFormView.setOnWaveFormChangeListener(object : WaveFormView.OnWaveFormChangeListener {
            override fun onWaveFormChangeStart(view: WaveFormView) = Unit
            override fun onWaveFormProgressChanged(view: WaveFormView, progress: Float, fromUser: Boolean) {
                // Only user drags send a seek position to the callback, while progress set in code
                // is ignored here.
                if (fromUser) {
                    adapterCallback?.onAudioMsgProgress(content!!, attach!!, progress)
                }
            }

            override fun onWaveFormChangeEnd(view: WaveFormView) = Unit
        })

        return bubbleContainer
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        // One bubble colour drives the icon, duration, hide button, waveform and transcript, and
        // only the time label uses bubbleColor7.
        val textColor = colors.bubbleColor15
        val tintStateList = ColorStateList.valueOf(textColor)

        iconView.setColor(textColor)
        durationView.setTextColor(textColor)
        transcriptHideBtn.imageTintList = tintStateList

        timeView.setTextColor(colors.bubbleColor7)
        waveFormView.setPrimaryColor(textColor)

        transcriptionView.setTextColor(textColor)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val audioMsg = attach!!
        // The nested message takes priority, and the cast fails if the chosen message does not
        // implement WithUserContent.
        this.content = (nestedMsg ?: msg) as WithUserContent
        this.audioInfo = args.audioInfo

        waveFormView.setWaveForm(audioMsg.waveForm)

        // The transcript area shows only when a transcript exists and is not collapsed, the
        // progress view stays hidden in both branches, and the hide button appears only for played
        // messages.
        if (args.transcriptAvailable && !args.transcriptCollapsed) {
            transcriptionView.isVisible = true
            progressView.isVisible = false

            transcriptHideBtn.isVisible = audioMsg.played
            transcriptionView.text = if (audioMsg.played) {
                ""
            } else {
                "Aa"
            }
        } else {
            transcriptHideBtn.isVisible = false
            transcriptionView.isVisible = false
            progressView.isVisible = false
        }

        // The builder is reused across binds, so it is emptied before the formatter writes the new
        // duration into it.
        durationSb.setLength(0)
        durationFormatter.format(audioMsg.duration, durationSb)
        durationView.text = durationSb
        bindTimeText(args, timeView)

        // Runs last so the icon and waveform reflect the audioInfo just taken from args.
        updatePlaybackState()
    }

    private fun updatePlaybackState() {
        // The cast needs msg to be set, so this must not run before the holder has a message.
        val msg = this.msg as Msg
        val isListenedByUser = msg is MsgFromUser && msg.isAudioMsgListened()
        // With no attachment or player state, the view shows a full, disabled waveform and a
        // stopped, unlistened icon.
        if (attach == null || audioInfo == null) {
            iconView.setPlaying(false)
            iconView.setListened(false)
            waveFormView.setProgress(1F)
            waveFormView.isEnabled = false
        } else {
            // An incoming message also counts as listened while it is the one being played
            val listened = if (msg.isIncoming) {
                // For example, an incoming top-level message not marked as listened counts as
                // listened only when audioInfo.listened is true and audioInfo.position equals this
                // attachment's localId, while a nested message always counts as listened.
                isListenedByUser || nestedMsg != null || (audioInfo!!.listened && attach!!.localId == audioInfo!!.position)
            } else {
                isListenedByUser || nestedMsg != null
            }
            // Only the matching attachment shows live playback: when audioInfo.played is set the
            // waveform goes indeterminate and locked, otherwise it shows audioInfo.progress and
            // accepts seeking.
            if (attach!!.localId == audioInfo!!.position) {
                iconView.setPlaying(audioInfo!!.listened)
                iconView.setListened(listened)
                if (audioInfo!!.played) {
                    waveFormView.setIndeterminate(true)
                    waveFormView.isEnabled = false
                } else {
                    waveFormView.setProgress(audioInfo!!.progress)
                    waveFormView.isEnabled = true
                }
            } else {
                // Any other attachment shows a stopped icon and a full, disabled waveform.
                iconView.setPlaying(false)
                iconView.setListened(listened)
                waveFormView.setProgress(1F)
                waveFormView.isEnabled = false
            }
        }
    }

    companion object {
        /**
         * Both bounds are computed once, when the companion is first loaded, from the screen width
         * at that moment.
         */
        private val baseWidth = Screen.dp(88)
        private val maxWaveWidth = (Screen.screenWidth() * 3 / 5f)

        @JvmStatic
        fun computeWidth(duration: Int) = computeProgressWidth(duration).roundToInt()

        /**
         * Width grows linearly from baseWidth to three fifths of the screen width as duration goes
         * from 0 to 30, then stays at that cap. For example, duration 15 gives factor 0.5, which
         * lands halfway between the two bounds.
         */
        fun computeProgressWidth(duration: Int): Float {
            val durationFactor = min(duration / 30f, 1f)
            return baseWidth + (maxWaveWidth - baseWidth) * durationFactor
        }
    }
}
