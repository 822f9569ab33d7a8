/*
 * Plain public fields that the adapter fills before each bind. Most defaults are non-null, so a
 * holder can read them before everything is set. The helper methods derive answers from these
 * fields: selection from the entry's message and selectedIds, first and last from absent
 * neighbours, and the alternate style from dialogTheme.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.vk.im.engine.j.StickersAnimationLoader;
import com.vk.im.engine.models.ImBgSyncState;
import com.vk.im.engine.models.ImExperimentsProvider;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogTheme;
import com.vk.im.engine.models.dialogs.DialogThemeName;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgIdType;
import com.vk.im.engine.utils.collection.IntCollectionExt;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry;
import com.vk.im.ui.lazy.VideoAutoPlayer;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.views.sticker.StickerAnimationState;
import com.vk.im.ui.views.span.OnSpanClickListener;
import com.vk.im.ui.views.span.OnSpanLongPressListener;

/**
 * What MsgListAdapter hands a holder on each bind: the entry with its neighbours and the list's
 * state. One instance lives in each holder and is refilled on every bind.
 */
public final class VhBindArgs {
    @Nullable
    public AdapterEntry prevEntry;
    public AdapterEntry entry;
    @Nullable
    public AdapterEntry nextEntry;
    public int position;
    public int adapterPosition;
    @Nullable
    public Dialog dialog;
    /**
     * Defaults to DEFAULT, which keeps getUseAlternateStyle false until a theme is set.
     */
    public DialogTheme dialogTheme = DialogTheme.DEFAULT;
    public ImBgSyncState bgSyncState = ImBgSyncState.CONNECTED;
    public Member member = new Member();
    public ProfilesSimpleInfo profiles = new ProfilesSimpleInfo();
    public int dialogCount;
    public boolean hasUnread;
    public long timestamp;
    public ImExperimentsProvider experimentsProvider;
    public boolean hasSelection;
    /**
     * Empty by default, so isSelected stays false until ids are set.
     */
    public IntSet selectedIds = IntCollectionExt.emptyIntSet();
    public SparseIntArray startCounts = new SparseIntArray();
    public SparseIntArray endCounts = new SparseIntArray();
    @Nullable
    public AudioTrack audioTrack;
    /**
     * Each instance gets its own AudioMsgInfo; it is not shared.
     */
    public AudioMsgInfo audioMsgInfo = new AudioMsgInfo();
    public StickerAnimationState stickerState = StickerAnimationState.PLAY;
    @Nullable
    public StickersAnimationLoader stickersLoader;
    @Nullable
    public MsgIdType msgIdType;
    public int msgIdValue = -1;
    @Nullable
    public OnSpanClickListener spanClickListener;
    @Nullable
    public OnSpanLongPressListener spanLongPressListener;
    @Nullable
    public MsgListAdapterCallback callback;
    @Nullable
    public VideoAutoPlayer videoPlayer;
    public boolean compact;
    public boolean highlighted;
    /** Per-bind data of a holder; cleared when the holder is recycled. */
    @Nullable
    public Object transientData;
    @Nullable
    public Object transientExtra;

    /** The entry's message is selected in the list. */
    public boolean isSelected() {
        // A null entry, or an entry without a message, counts as not selected.
        Msg msg = entry == null ? null : entry.valueMsg;
        // Matching uses the message's local id, not its server id.
        return msg != null && selectedIds.contains(msg.getLocalId());
    }

    /** The entry is the first one of the list. */
    public boolean isFirst() {
        // Holds only if the adapter leaves prevEntry null for the first row.
        return prevEntry == null;
    }

    /** The entry is the last one of the list. */
    public boolean isLast() {
        // The same rule applies with nextEntry for the last row.
        return nextEntry == null;
    }

    /** Service lines take the alternate style (own background) in a dialog with a theme of its own. */
    public boolean getUseAlternateStyle() {
        // A null theme and a theme whose id is the Default name both give false.
        return dialogTheme != null && dialogTheme.getId() != DialogThemeName.Default.INSTANCE;
    }
}
