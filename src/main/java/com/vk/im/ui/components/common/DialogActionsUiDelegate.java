/*
 * A UI that shows a list of dialog actions and reports the chosen one through the picker function.
 * It can be hidden with or without animation and reports whether it is visible.
 */
package com.vk.im.ui.components.common;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface DialogActionsUiDelegate {
    boolean isVisible();

    void showActions(List<? extends DialogAction> actions,
                     Function1<? super DialogAction, Unit> picker);

    boolean hide(boolean animated);


    /**
     * Applies default arguments to hide: bit 1 of mask makes animated true.
     */
    final class DialogActionsUiDelegateDefaults {
        public static boolean hide(
            DialogActionsUiDelegate dialogActionsUiDelegate,
            boolean animated,
            int mask,
            Object marker
        ) {
            // Any non-null marker always throws UnsupportedOperationException.
            if (marker == null) {
                if ((mask & 1) != 0) {
                    animated = true;
                }
                // Example: mask 1 turns a passed false into hide(true), and mask 0 keeps the
                // caller's value.
                return dialogActionsUiDelegate.hide(animated);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: hide");
        }
    }
}
