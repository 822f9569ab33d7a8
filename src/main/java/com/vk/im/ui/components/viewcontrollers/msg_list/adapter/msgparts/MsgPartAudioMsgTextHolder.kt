/*
 * Shows the transcript of a voice message as a text part of the bubble. inflateView finds the text
 * view and passes taps and long presses on the whole part to adapterCallback by the message's
 * localId. onBind chooses the text from the attachment's transcript state, and
 * onBubbleColorsChanged chooses the colour from the same state.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs

class MsgPartAudioMsgTextHolder : MsgPartHolderBase<AttachAudioMsg>() {
    private lateinit var textView: TextView
    private lateinit var context: Context

    override fun inflateView(inflater: LayoutInflater, cont: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_msg_part_audio_msg_text, cont, false)
        context = view.context
        textView = view.findViewById(R.id.transcript_text)

        // Both handlers do nothing while msg is null, and the long press is always reported as
        // consumed.
        view.onClick { msg?.let { adapterCallback?.onEntryClick(it.localId) } }
        view.setOnLongClickListener { msg?.let { adapterCallback?.onEntryLongClick(it.localId) }; true }

        return view
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        // A failed transcript gets bubbleColor5 and any other gets bubbleColor6, and attach must
        // already be set when the colours change.
        val textColor = if (attach!!.isTranscriptFailed()) colors.bubbleColor5 else colors.bubbleColor6
        textView.setTextColor(textColor)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val audioMsg = this.attach!!
        // The checks run in order, so a failed transcript shows the failure text even if it is
        // also done. A done transcript with an empty hash shows the empty-transcript text, and
        // otherwise hash itself is shown.
        val text = when {
            audioMsg.isTranscriptFailed() -> context.getString(R.string.vkim_audiomsg_transcript_is_failed)
            !audioMsg.isTranscriptDone() -> context.getString(R.string.vkim_audiomsg_transcript_progress)
            audioMsg.hash.isEmpty() -> context.getString(R.string.vkim_audiomsg_transcript_is_empty)
            else -> audioMsg.hash
        }
        textView.text = text
    }
}
