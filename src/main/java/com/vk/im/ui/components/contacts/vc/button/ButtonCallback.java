/*
 * Receives clicks on button rows, along with the clicked item.
 */
package com.vk.im.ui.components.contacts.vc.button;

import androidx.annotation.NonNull;

public interface ButtonCallback
{
    /** Нажатие на кнопку. */
    void onButtonClick(@NonNull ButtonItem buttonItem);
}
