/*
 * Declares a message-input component. Setters give it the current dialog, the message, the message
 * being edited, the selected IDs and a source listener, and init binds it to a MsgSendVcCallback
 * and its root View. The host forwards lifecycle events, activity results and saved-state Bundles
 * to it. The component reports whether it can send and holds the input text and attachments.
 * IMsgSendVcDefaults holds static hooks that take the component as a parameter.
 */
package com.vk.im.ui.q.h.f;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.ui.themes.VKThemeHelper;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSendSource;

import java.util.Set;

public interface IMsgSendVc
{
    boolean canSend();

    boolean hasAttachments();

    String getText();

    void setDialog(@Nullable Dialog dialog);

    void setMsg(@Nullable Msg msg);

    void setEditedMsg(@Nullable MsgFromUser srcMsg);

    /** Sets selected msg IDs. */
    void setSelectedIds(Set<Integer> selectedIds);

    void setSourceListener(@Nullable MsgSendSource.SourceListener impl);

    /**
     * savedInstanceState is nullable, following the Android convention of null on a fresh start
     * and a Bundle on a restore.
     */
    void init(@NonNull MsgSendVcCallback callback, @NonNull View view, @Nullable Bundle savedInstanceState);

    /** Updates theme. */
    void applyTheme(@NonNull VKThemeHelper theme);

    /** Request to hide keyboard. */
    void hideKeyboard();

    void showKeyboard();

    /** Stores draft. */
    void saveDraft(Bundle output);

    void clearInput();

    void removeMsgAt(int position);

    /** Removes attachment. */
    void removeAttach(int position);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void restoreState(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onSendClicked();

    void setArguments(int requestCode, Bundle arguments);

    /**
     * All three hooks have empty bodies, so calling them has no effect.
     */
    final class IMsgSendVcDefaults
    {
        public static void onViewCreatedWithState(@NonNull IMsgSendVc msgSendVc, @Nullable Bundle savedInstanceState)
        {
        }

        public static void onViewCreated(@NonNull IMsgSendVc msgSendVc)
        {
        }

        public static void onViewDestroyed(@NonNull IMsgSendVc msgSendVc)
        {
        }
    }
}
