/*
 * An immutable search-result row for a found message. It holds the dialog, the profiles, the
 * message, the query, the user content and a flag. The constructor stores each reference as given,
 * with no copy and no null check, so the @NonNull marks are only annotations. The getters return
 * those same objects. The row id is not stored in the item: getItemId forwards through
 * MsgSearchListItem.DefaultImpls to ListItem.DefaultImpls.
 */
package com.vk.im.ui.components.msg_search.vc;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.WithUserContent;

public final class DialogItem implements MsgSearchListItem
{
    @NonNull
    private final Dialog dialog;
    @NonNull
    private final ProfilesSimpleInfo profiles;
    @NonNull
    private final Msg msg;
    @NonNull
    private final CharSequence query;
    @NonNull
    private final WithUserContent userContent;
    private final boolean flag;

    public DialogItem(@NonNull Dialog dialog,
                      @NonNull ProfilesSimpleInfo profiles,
                      @NonNull Msg msg,
                      @NonNull CharSequence query,
                      @NonNull WithUserContent userContent,
                      boolean flag)
    {
        this.dialog = dialog;
        this.profiles = profiles;
        this.msg = msg;
        this.query = query;
        this.userContent = userContent;
        this.flag = flag;
    }

    @NonNull
    public CharSequence getQuery()
    {
        return query;
    }

    @NonNull
    public Dialog getDialog()
    {
        return dialog;
    }

    @NonNull
    public Msg getMsg()
    {
        return msg;
    }

    @NonNull
    public WithUserContent getUserContent()
    {
        return userContent;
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
        // This delegates to the shared default, so every search item type gets its id from the
        // same ListItem logic.
        return MsgSearchListItem.DefaultImpls.getItemId(this);
    }
}
