/*
 * Supplies the dialog themes keyed by theme name; getThemes is declared never to return null.
 */
package com.vk.im.engine.j;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.dialogs.DialogTheme;
import com.vk.im.engine.models.dialogs.DialogThemeName;

import java.util.Map;

public interface DialogThemesProvider {

    @NonNull
    Map<DialogThemeName, DialogTheme> getThemes();
}
