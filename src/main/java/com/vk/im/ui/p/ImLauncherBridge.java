/*
 * Declares how IM screens theme a context, start the launcher and route intents through it.
 * LauncherComponentHolder pins the launcher's component name in one shared instance.
 */
package com.vk.im.ui.p;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StyleRes;

/**
 * Handles styled contexts and intents routed through the launcher activity.
 */
public interface ImLauncherBridge {
    /**
     * Interface fields are implicitly public static final, so every implementer and caller shares
     * this one holder.
     */
    LauncherComponentHolder holder = LauncherComponentHolder.INSTANCE;

    Context createStyledContext(Context context, @StyleRes int themeResId);

    void openLauncher(Context context);

    Intent withLauncher(Intent intent, Context context);

    /**
     * standalone is the flag set by ChatFragmentBuilder.enableStandalone.
     */
    Intent withLauncher(Intent intent, Context context, boolean standalone);

    public static final class LauncherComponentHolder {
        /**
         * getComponentName always returns this component, the IM app's MainActivity.
         */
        private static final ComponentName componentName = new ComponentName("com.vk.im", "com.vk.im.ui.MainActivity");
        static final LauncherComponentHolder INSTANCE = new LauncherComponentHolder();

        static {
            // Created and discarded; the result is never used
            new ComponentName("com.vtosters.lite", "com.vkontakte.android.MainActivity");
        }

        public final ComponentName getComponentName() {
            return componentName;
        }

        /**
         * Private, so INSTANCE is the only holder that can exist.
         */
        private LauncherComponentHolder() {
        }
    }
}
