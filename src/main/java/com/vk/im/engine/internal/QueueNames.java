package com.vk.im.engine.internal;

import androidx.annotation.NonNull;

public class QueueNames {

    @NonNull
    public static String storageChangesHandlersQueue() {
        return "storage-changes-handlers";
    }

    @NonNull
    public static String msgRequestChangeStatusJobQueue() {
        return "msg-request-change-status-job";
    }

    @NonNull
    public static String msgRequestChangeStatusCmdQueue() {
        return "msg-request-change-status-cmd";
    }

    @NonNull
    public static String registerDeviceQueue() {
        return "register-device";
    }

    /** Создание сообщения в памяти. */
    @NonNull
    public static String msgCreateLocalQueue(int dialogId) {
        // The dialog id in the name gives each dialog its own queue, separate from all other
        // dialogs.
        return "im-msg-create-local-" + dialogId;
    }

    /** Отправка сообщения. */
    @NonNull
    public static String msgSendNetworkQueue(int dialogId) {
        return "im-msg-send-network-" + dialogId;
    }

    /** Отправка сервисных сообщений. */
    @NonNull
    public static String msgSendServiceNetworkQueue(int dialogId) {
        return "im-msg-send-service-network-" + dialogId;
    }

    /** FWD / обновление прикрепов и FWD сообщений */
    @NonNull
    public static String attachesUpdatesQueue() {
        return "msg-attaches-updates";
    }

    /** Отметить диалог как прочитанный в локальной БД */
    @NonNull
    public static String msgMarkAsReadLocalQueue() {
        return "im-msg-mark-as-read-local";
    }

    /** Отметить диалог как прочитанный на сервере */
    @NonNull
    public static String msgMarkAsReadServerQueue(int dialogId) {
        // Per-dialog, while the local mark-as-read queue is shared across all dialogs.
        return "im-msg-mark-as-read-server-" + dialogId;
    }

    /** Предзагрузка кэша диалогов. */
    @NonNull
    public static String dialogsHistoryGetCachedQueue() {
        return "im-dialogs-history-get-cached";
    }

    /** Обновление диалогов с сервера. */
    @NonNull
    public static String dialogsHistoryRefreshQueue() {
        return "im-dialogs-history-refresh";
    }

    /** Группа может отправлять в ЛС bot'у. */
    @NonNull
    public static String groupCanSendToMeChangeNetworkQueue(int communityId) {
        // Keyed by community id, not dialog id.
        return "im-group-can-send-to-me-change-network-" + communityId;
    }

    /** Включение/отключение уведомлений в диалоге. */
    @NonNull
    public static String dialogNotificationChangeNetworkQueue(int dialogId) {
        return "im-dialog-notification-change-network-" + dialogId;
    }

    /** Загрузка прикрепов сообщений. */
    public static String attachUploadQueue(int dialogId) {
        return "im-attach-upload-" + dialogId;
    }

    public static String chatInviteQueue() {
        return "im-chat-invite";
    }

    /** Включение/отключение уведомлений в диалоге. */
    public static String dialogNotificationsChangeQueue(int id) {
        // Has a different prefix from dialogNotificationChangeNetworkQueue, so the two never share
        // a queue.
        return "im-dialog-notifications-change-" + id;
    }

    /** Конвертация файлов */
    public static String fileConvertQueue(int fileAttachId) {
        // The argument is ignored, so all file conversions share a single queue name.
        return "im-file-convert";
    }

    /** Обновление кнопок бота */
    @NonNull
    public static String botButtonsUpdateQueue() {
        return "im-bot-buttons-update";
    }
}
