/*
 * Coordinates three header parts (info, message actions and edit) around one dialog and records
 * which of them is on screen. The constructor wires each part back to this controller through an
 * inner callback class and seeds the info part with the signed-in account and the dialog. The
 * screen field is the single source of truth: showInfo, showActions and showEdit change it, and
 * showScreen asks the view, if one is attached, to display it. Callbacks from the parts switch
 * screens, notify the host callback, or open pages through the bridges with the launcher's
 * context.
 */
package com.vk.im.ui.components.dialog_header;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.vk.bridges.AuthAccount;
import com.vk.bridges.AuthBridge;
import com.vk.bridges.StoriesBridge;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogMembersListExt;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.ui.bridges.ImBridge;
import com.vk.im.ui.components.common.DialogActionsUiDelegate;
import com.vk.im.ui.components.dialog_header.actions.DialogHeaderActionsComponent;
import com.vk.im.ui.components.dialog_header.actions.DialogHeaderActionsComponentCallback;
import com.vk.im.ui.components.dialog_header.c.DialogHeaderEditComponent;
import com.vk.im.ui.components.dialog_header.c.DialogHeaderEditComponentCallback;
import com.vk.im.ui.components.dialog_header.info.DialogHeaderInfoComponent;
import com.vk.im.ui.components.dialog_header.info.DialogHeaderInfoComponentCallback;
import com.vk.im.ui.themes.DialogThemeBinder;
import com.vk.navigation.ActivityLauncher;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Шапка диалога: переключает экраны информации, действий и редактирования.
 */
@UiThread
public final class DialogHeaderController {
    /**
     * Host listener; the inner callbacks report empty selections, finished edits and clicks to it.
     */
    @NonNull
    private final DialogHeaderCallback callback;
    /**
     * All three parts are built in the constructor and kept until release, which clears their
     * callbacks and destroys them.
     */
    @NonNull
    private final DialogHeaderInfoComponent infoComponent;
    @NonNull
    private final DialogHeaderActionsComponent actionsComponent;
    @NonNull
    private final DialogHeaderEditComponent editComponent;
    /**
     * Application context from the engine config; only the actions part receives it.
     */
    @NonNull
    private final Context appContext;
    /**
     * Context from the activity launcher, used by every bridge call in InfoCallback.
     */
    @NonNull
    private final Context context;
    /**
     * Starts at INFO and changes only through showInfo, showActions and showEdit; it survives
     * detachView.
     */
    @NonNull
    private Screen screen;
    /**
     * Null before attachView and after detachView. Every use checks for null, so while detached, a
     * screen change only updates the screen field.
     */
    @Nullable
    private DialogHeaderVc vc;

    @NonNull
    private final ImBridge imHeaderBridge;
    @NonNull
    private final StoriesBridge storiesBridge;
    /**
     * Supplies the context and is also handed to the dialog picker when messages are selected.
     */
    @NonNull
    private final ActivityLauncher activityLauncher;

    /**
     * The three header screens; exactly one is current at a time.
     */
    enum Screen {
        INFO,
        ACTIONS,
        EDIT
    }

    /**
     * Builds the parts and starts on INFO with no view attached. It registers one callback object
     * per part and gives the info and actions parts the same dialog id taken from dialogExt.
     */
    public DialogHeaderController(@NonNull ImEngine engine, @NonNull ImBridge imHeaderBridge, @NonNull StoriesBridge storiesBridge,
            @NonNull ActivityLauncher activityLauncher, @NonNull DialogThemeBinder dialogThemeBinder,
            @NonNull DialogExt dialogExt,
            @NonNull DialogHeaderCallback callback) {
        super();
        this.imHeaderBridge = imHeaderBridge;
        this.storiesBridge = storiesBridge;
        this.activityLauncher = activityLauncher;
        this.callback = callback;
        appContext = engine.getConfig().getAppContext();
        context = activityLauncher.getContext();
        infoComponent = new DialogHeaderInfoComponent(engine, imHeaderBridge, storiesBridge, activityLauncher, dialogThemeBinder);
        actionsComponent = new DialogHeaderActionsComponent(appContext, engine, dialogThemeBinder);
        editComponent = new DialogHeaderEditComponent();
        screen = Screen.INFO;

        // The account is read once, here; the info part receives its uid, name and photo.
        AuthAccount authAccount = AuthBridge.get().getAccount();
        infoComponent.setCallback(new InfoCallback());
        infoComponent.setCurrentUserId(authAccount.getUid());
        infoComponent.setAccountInfo(authAccount.getName(), authAccount.getPhoto());
        infoComponent.setDialog(dialogExt.getDialog().getId(), dialogExt);

        actionsComponent.setCallback(new ActionsCallback());
        actionsComponent.setDialogId(dialogExt.getDialog().getId());

        editComponent.setCallback(new EditCallback());
    }

    /**
     * Starts the header's parts (their loads and the engine's events), as the host is created.
     */
    public final void create(@Nullable Bundle savedInstanceState) {
        infoComponent.create(savedInstanceState);
        actionsComponent.create(savedInstanceState);
        editComponent.create(savedInstanceState);
    }

    /**
     * The dialog as the host has it loaded, shown at once.
     */
    public final void setDialog(@NonNull DialogExt dialogExt) {
        // Unlike setDialogId, this hands the loaded dialog along with its id.
        infoComponent.setDialog(dialogExt.getDialog().getId(), dialogExt);
        actionsComponent.setDialogId(dialogExt.getDialog().getId());
    }

    /**
     * Clears each part's callback before destroying that part, so a destroyed part no longer holds
     * a way back into this controller. The view is not touched here; detachView releases it.
     */
    public final void release() {
        infoComponent.setCallback(null);
        infoComponent.destroy();
        actionsComponent.setCallback(null);
        actionsComponent.destroy();
        editComponent.setCallback(null);
        editComponent.destroy();
    }

    /**
     * Consumes back on the non-info screens. On ACTIONS it empties the messages, which tells the
     * host and returns to INFO. On EDIT it cancels the edit, which also returns to INFO. On INFO
     * it returns false so the host handles back itself.
     */
    public final boolean onBackPressed() {
        boolean result;

        switch (screen) {
            case ACTIONS:
                setMessages(CollectionsKt.emptyList());
                result = true;
                break;

            case EDIT:
                onEditCancelled();
                result = true;
                break;

            default:
                result = false;
        }

        return result;
    }

    public final void setDialogId(int dialogId) {
        // No dialog is handed with the id: the info component loads it.
        infoComponent.setDialog(dialogId, null);
        actionsComponent.setDialogId(dialogId);
    }

    /**
     * Passes the change to all three parts; the view is not told here.
     */
    public final void onConfigurationChanged(@NonNull Configuration configuration) {
        infoComponent.onConfigurationChanged(configuration);
        actionsComponent.onConfigurationChanged(configuration);
        editComponent.onConfigurationChanged(configuration);
    }

    /**
     * Builds a new view over the three parts and shows the current screen without animation, so
     * re-attaching restores the screen kept in the field. This does not release a view from an
     * earlier attach; detachView does that.
     */
    public final void attachView(@NonNull View root, @Nullable Bundle savedInstanceState) {
        vc = new DialogHeaderVc(infoComponent, actionsComponent, editComponent, root, savedInstanceState);
        showScreen(false);
    }

    /**
     * Only the info part receives the actions delegate.
     */
    public final void setActionsDelegate(@NonNull DialogActionsUiDelegate dialogActionsUiDelegate) {
        infoComponent.setActionsDelegate(dialogActionsUiDelegate);
    }

    /**
     * Switches between INFO and ACTIONS. An empty list tells the host and shows info. A non-empty
     * list goes to the actions part first, then actions is shown. Empty lists never reach the
     * actions part. The host hears onEmptyMessages on every empty call, even when INFO is already
     * showing. Example: selecting two messages shows actions, and clearing to zero calls
     * onEmptyMessages and then showInfo.
     */
    public final void setMessages(@NonNull List<? extends Msg> messages) {
        if (messages.isEmpty()) {
            callback.onEmptyMessages();
            showInfo();
        } else {
            actionsComponent.setMessages(messages);
            showActions();
        }
    }

    public final void setMembers(@NonNull List<Member> members, int totalCount) {
        infoComponent.setMembers(members, totalCount);
    }

    public final void setInfoVisible(boolean isVisible) {
        infoComponent.setVisible(isVisible);
    }

    public final void setInfoEnabled(boolean isInfoEnabled) {
        infoComponent.setInfoEnabled(isInfoEnabled);
    }

    /**
     * Edit enabling goes to the actions part, while edit visibility (setEditVisible) goes to the
     * info part.
     */
    public final void setEditEnabled(boolean isEditEnabled) {
        actionsComponent.setEditEnabled(isEditEnabled);
    }

    /**
     * Releases and drops the view if there is one. The screen field is kept, so the next
     * attachView shows the same screen.
     */
    public final void detachView() {
        DialogHeaderVc vc = this.vc;
        if (vc != null) {
            vc.release();
        }

        this.vc = null;
    }

    /**
     * Lifecycle calls reach the view only while one is attached; otherwise they do nothing.
     */
    public final void onResume() {
        DialogHeaderVc vc = this.vc;
        if (vc != null) {
            vc.onResume();
        }
    }

    public final void setActionsEnabled(boolean isActionsEnabled) {
        actionsComponent.setEnabled(isActionsEnabled);
    }

    public final boolean isEditing() {
        return this.screen == Screen.EDIT;
    }

    public final void setActionsVisible(boolean isVisible) {
        actionsComponent.setVisible(isVisible);
    }

    public final void setEditVisible(boolean isEditVisible) {
        infoComponent.setEditVisible(isEditVisible);
    }

    public final void onStop() {
        DialogHeaderVc vc = this.vc;
        if (vc != null) {
            vc.onStop();
        }
    }

    /**
     * Each show method does nothing when the target screen is already current, so repeated calls
     * don't replay the animation. Otherwise it sets the field first, because showScreen reads it,
     * and then shows it animated.
     */
    public final void showActions() {
        Screen screen = this.screen;
        Screen target = Screen.ACTIONS;
        if (screen != target) {
            this.screen = target;
            showScreen(true);
        }
    }

    public final void showEdit() {
        Screen screen = this.screen;
        Screen target = Screen.EDIT;
        if (screen != target) {
            this.screen = target;
            showScreen(true);
        }
    }

    public final void showInfo() {
        Screen screen = this.screen;
        Screen target = Screen.INFO;
        if (screen != target) {
            this.screen = target;
            showScreen(true);
        }
    }

    /**
     * Shows the part named by the screen field on the attached view. isAnimate is false only when
     * called from attachView. With no view attached nothing happens, and the next attachView picks
     * the field up.
     */
    private void showScreen(boolean isAnimate) {
        switch (this.screen) {
            case ACTIONS: {
                DialogHeaderVc vc = this.vc;
                if (vc != null) {
                    vc.showActions(isAnimate);
                }
                break;
            }

            case EDIT: {
                DialogHeaderVc vc = this.vc;
                if (vc != null) {
                    vc.showEdit(isAnimate);
                }
                break;
            }

            case INFO: {
                DialogHeaderVc vc = this.vc;
                if (vc != null) {
                    vc.showInfo(isAnimate);
                }
                break;
            }
        }
    }

    /**
     * Serves both finished and cancelled edits: the host hears onEditFinished, then info is shown.
     * For example, back pressed on EDIT comes here too, so there is no separate cancel event.
     */
    public final void onEditCancelled() {
        callback.onEditFinished();
        showInfo();
    }

    /**
     * Turns info-part requests into bridge calls that open pages, or into host callbacks.
     */
    private final class InfoCallback implements DialogHeaderInfoComponentCallback {
        InfoCallback() {
            super();
        }

        @Override
        public void openMemberProfile(@NonNull Member member) {
            // Opens the profile with no referrer.
            imHeaderBridge.usersBridge()
                    .openProfile(context, member.getPeerId(),
                            null);
        }

        /**
         * Passes the view, type and param to the stories bridge unchanged.
         */
        @Override
        public void showMenu(@NonNull View view, int type, @Nullable String param) {
            storiesBridge.openStories(context, view, type, param);
        }

        @Override
        public void setMemberAdmin(@NonNull Member member, boolean isAdmin) {
            // Uses member.getId() here, while openMemberProfile uses getPeerId().
            imHeaderBridge.getMembersBridge().setAdmin(context, member.getId(), "im_header", isAdmin);
        }

        @Override
        public void updateDialog(@NonNull DialogExt dialog) {
            callback.onDialogClick(dialog);
        }

        @Override
        public void updateMembers(@NonNull DialogMembersListExt membersDialog) {
            callback.onMembersClick(membersDialog);
        }

        /**
         * The dialog id is not used; the host only hears onTitleTapped.
         */
        @Override
        public void deleteDialog(long dialogId) {
            callback.onTitleTapped();
        }

        /**
         * Settings open the dialog info page through the messages bridge, while showDialogInfo
         * below opens the dialog itself.
         */
        @Override
        public void showDialogSettings(@NonNull DialogExt dialogExt) {
            imHeaderBridge.messagesBridge().openDialogInfo(context, dialogExt);
        }

        @Override
        public void showDialogInfo(@NonNull DialogExt dialogExt) {
            imHeaderBridge.messagesBridge().openDialog(context, dialogExt);
        }

        @Override
        public void openDialogHistory(long dialogId) {
            // Narrows the long id to int for the bridge; an id above the int range wraps, for
            // example 2^31 becomes -2^31.
            imHeaderBridge.messagesBridge().openChatById(context, (int) dialogId);
        }
    }

    /**
     * Dismissal and a header click both clear the messages through setMessages, which reports the
     * empty list to the host and returns to INFO.
     */
    private final class ActionsCallback implements DialogHeaderActionsComponentCallback {
        ActionsCallback() {
            super();
        }

        @Override
        public void onDismiss() {
            setMessages(CollectionsKt.emptyList());
        }

        @Override
        public void onHeaderClick() {
            setMessages(CollectionsKt.emptyList());
        }

        @Override
        public void onMsgClick(@NonNull Msg msg) {
            callback.onMessageClick(msg);
        }

        @Override
        public void onMsgsSelected(@NonNull List<? extends Msg> msgs) {
            // Opens the dialog picker with the selected message ids in a bundle: the picked
            // dialog opens with them to forward.
            imHeaderBridge.messagesBridge().selectDialog(activityLauncher,
                    imHeaderBridge.messagesBridge().buildMsgIdsBundle(msgs), false);
        }
    }

    /**
     * A completed edit takes the same path as a cancelled one, through onEditCancelled.
     */
    private final class EditCallback implements DialogHeaderEditComponentCallback {
        EditCallback() {
            super();
        }

        @Override
        public void onEditComplete() {
            onEditCancelled();
        }
    }
}
