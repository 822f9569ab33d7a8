package com.vk.im.engine.models.contacts

/**
 * Each constant carries an explicit id apart from its ordinal, so reordering the constants leaves
 * every id value unchanged.
 */
enum class ContactSyncState constructor(val id: Int) {
    /**
     * Импорт контактов запрещен
     */
    NOT_PERMITTED(0),
    /**
     * Импорт контактов запрещен для пользователя (скрыт)
     */
    HIDDEN(1),
    /**
     * Идет синхронизация контактов
     */
    SYNCING(2),
    /**
     * Во время прошлой синхронизации произошла ошибка
     */
    FAILED(3),
    /**
     * Синхронизация завершена
     */
    DONE(4),
    /**
     * Импорт контактов разрешен
     */
    PERMITTED(5);

    companion object {

    }
}
