/*
 * An immutable search list row for a dialog together with its profiles. References are stored as
 * given and returned unchanged by the getters. The id comes from the shared MsgSearchListItem
 * default.
 */
package com.vk.im.ui.components.msg_search.vc;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;

public final class ProfileItem implements MsgSearchListItem
{
    @NonNull
    private final Dialog dialog;
    @NonNull
    private final ProfilesSimpleInfo profiles;

    /**
     * This field takes the value passed as needShowInNonSearchMode, and getFlag returns that
     * value.
     */
    private final boolean flag;

    public ProfileItem(@NonNull Dialog dialog,
                       @NonNull ProfilesSimpleInfo profiles,
                       boolean flag,
                       boolean needShowInNonSearchMode)
    {
        this.dialog = dialog;
        this.profiles = profiles;
        this.flag = needShowInNonSearchMode;
    }

    @NonNull
    public Dialog getDialog()
    {
        return dialog;
    }

    @NonNull
    public ProfilesSimpleInfo getProfiles()
    {
        return profiles;
    }

    public boolean getFlag()
    {
        return flag;
    }

    @Override
    public int getItemId()
    {
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
