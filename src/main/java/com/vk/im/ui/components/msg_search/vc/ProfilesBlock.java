package com.vk.im.ui.components.msg_search.vc;

import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;

import java.util.List;

/**
 * A search list row that groups a list of dialogs with a selection map and profiles. The
 * constructor keeps the caller's list and SparseBooleanArray objects themselves, not copies. Later
 * changes the caller makes to them are therefore visible through the getters. The id comes from
 * the shared MsgSearchListItem default.
 */
public final class ProfilesBlock implements MsgSearchListItem
{
    /**
     * The map is keyed by int. Per SparseBooleanArray.get, a key that was never put reads as
     * false.
     */
    @NonNull
    private final SparseBooleanArray selection;
    @NonNull
    private final List<Dialog> dialogs;
    @NonNull
    private final ProfilesSimpleInfo profiles;

    public ProfilesBlock(@NonNull List<Dialog> dialogs,
                         @NonNull SparseBooleanArray selection,
                         @NonNull ProfilesSimpleInfo profiles)
    {
        this.dialogs = dialogs;
        this.selection = selection;
        this.profiles = profiles;
    }

    @NonNull
    public SparseBooleanArray getSelection()
    {
        return selection;
    }

    @NonNull
    public List<Dialog> getDialogs()
    {
        return dialogs;
    }

    @NonNull
    public ProfilesSimpleInfo getProfiles()
    {
        return profiles;
    }

    @Override
    public int getItemId()
    {
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
