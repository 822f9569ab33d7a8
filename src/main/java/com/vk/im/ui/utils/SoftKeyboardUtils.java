/*
 * Hides the soft keyboard through InputMethodManager, either for a given window token or for a
 * View.
 */
package com.vk.im.ui.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SoftKeyboardUtils {
    public static void hideKeyboard(@NonNull Context context, @NonNull IBinder windowToken) {
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * A null view is ignored; otherwise its context and window token are passed to hideKeyboard.
     */
    public static void hideKeyboardFor(@Nullable View view) {
        if (view != null) {
            hideKeyboard(view.getContext(), view.getWindowToken());
        }
    }
}
