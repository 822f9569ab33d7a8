package com.vk.im.ui.components.contacts.vc.contact;

import androidx.annotation.NonNull;

/**
 * Lets contact rows query the selection mode and report taps back to their owner.
 */
public interface ContactCallback
{
    /** Проверяет, включен ли режим мультивыбора контактов. */
    boolean isSelectionMode();

    /** Контакт отмечен \ сброшен. */
    void onContactSelected(@NonNull ContactItem contactItem);

    /** Нажатие на профиль. */
    boolean onContactClick(@NonNull ContactItem contactItem);
}
