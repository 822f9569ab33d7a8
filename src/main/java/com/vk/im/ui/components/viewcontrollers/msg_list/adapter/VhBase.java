/*
 * Base class for message-list view holders. Every hook except bind is an empty default, so a
 * subclass overrides only the events it reacts to. Each holder owns one VhBindArgs instance that
 * callers fill and then pass to bind; clearBindArgs drops its transient fields between uses.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.im.engine.models.Profile;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.views.sticker.StickerAnimationState;

public abstract class VhBase extends RecyclerView.ViewHolder {
    /**
     * Created once per holder and reused on every bind, so callers overwrite its fields rather
     * than replace the object; the field is final.
     */
    public final VhBindArgs bindArgs = new VhBindArgs();

    public VhBase(View itemView) {
        super(itemView);
    }

    public void setPositions(int adapterPosition, int layoutPosition, int position) {

    }

    /**
     * Возвращает View по идентификатору; по умолчанию null.
     */
    public View findViewById(int viewId) {
        return null;
    }

    public void bindProfile(Profile profile) {

    }

    public void bindAudioMsgInfo(AudioMsgInfo audioMsgInfo) {

    }

    public void onSelectionChanged(int selectionSize) {

    }

    public void onPlaybackStart(int scrollState) {

    }

    public void onPlaybackStop() {

    }

    public void bindAudioTrack(AudioTrack track) {

    }

    public void bindStickerState(@NonNull StickerAnimationState state) {

    }

    /**
     * The only required override; it receives the arguments to draw, normally the holder's own
     * bindArgs.
     */
    public abstract void bind(VhBindArgs bindArgs);


    /**
     * Only the two transient fields are reset; every other field of bindArgs keeps its last value
     * until the next fill.
     */
    public void clearBindArgs() {
        bindArgs.transientData = null;
        bindArgs.transientExtra = null;
    }
}
