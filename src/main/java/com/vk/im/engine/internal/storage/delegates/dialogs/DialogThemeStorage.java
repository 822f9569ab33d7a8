/*
 * Caches dialog themes gathered from a set of providers and looks them up by name. Providers are
 * read lazily on the first lookup and merged into one insertion-ordered map, where a later
 * provider overwrites an earlier entry with the same name. A missing name falls back to the
 * default theme.
 */
package com.vk.im.engine.internal.storage.delegates.dialogs;

import androidx.annotation.GuardedBy;

import com.vk.im.engine.internal.storage.StorageEnvironment;
import com.vk.im.engine.j.DialogThemesProvider;
import com.vk.im.engine.models.dialogs.DialogTheme;
import com.vk.im.engine.models.dialogs.DialogThemeName;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class DialogThemeStorage {

    @GuardedBy("lock")
    private volatile boolean loaded;
    private final Object lock;
    private final Collection<DialogThemesProvider> providers;
    private final Map<DialogThemeName, DialogTheme> themes;

    public DialogThemeStorage(StorageEnvironment environment, Collection<? extends DialogThemesProvider> providers) {
        //noinspection unchecked
        this.providers = (Collection<DialogThemesProvider>) providers;
        lock = new Object();
        themes = new LinkedHashMap<>();
    }

    /**
     * The outer check skips the lock once loading is done, and the inner check stops two racing
     * threads from both merging providers. The volatile flag is set only after every put, so
     * threads that read the map without the lock see it fully filled.
     */
    private void ensureLoaded() {
        if (!loaded) {
            synchronized (lock) {
                if (!loaded) {
                    for (DialogThemesProvider provider : providers) {
                        themes.putAll(provider.getThemes());
                    }
                    loaded = true;
                }
            }
        }
    }

    public final DialogTheme getTheme(DialogThemeName themeName) {
        ensureLoaded();
        DialogTheme theme = themes.get(themeName);
        // Falls back to the default theme, then to any loaded theme
        if (theme == null) {
            theme = themes.get(DialogThemeName.Default.INSTANCE);
        }
        if (theme == null) {
            // LinkedHashMap iterates in insertion order, so this is the earliest inserted theme;
            // with no themes loaded at all, the result is null.
            theme = CollectionsKt.firstOrNull(themes.values());
        }
        return theme;
    }
}
