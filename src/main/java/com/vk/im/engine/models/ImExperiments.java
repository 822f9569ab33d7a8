/*
 * Exposes experiment flags and string values for the messaging engine. Defaults supplies a
 * fallback implementation, reached as DEFAULTS.getDefaultInstance(). That fallback names its
 * variant "default", reports false for every feature flag and returns an empty string for every
 * key.
 */
package com.vk.im.engine.models;

import androidx.annotation.NonNull;

public interface ImExperiments {

    /**
     * Shared Defaults singleton, so code without a real experiments source can still get a
     * complete ImExperiments.
     */
    Defaults DEFAULTS = Defaults.INSTANCE;

    @NonNull
    String getVariantName();

    boolean isDebugEnabled();

    boolean isCallsEnabled();

    boolean isSmartReplies();

    boolean isMessageEdit();

    boolean isReactionsEnabled();

    boolean isStoriesEnabled();

    boolean isLongPoll();

    boolean isFastSync();

    boolean isChatFolders();

    boolean isPinnedEnabled();

    @NonNull
    String getStringValue(@NonNull String key);

    final class Defaults {

        static final Defaults INSTANCE = new Defaults();
        private static final ImExperiments defaultInstance = new ImExperiments() {

            @NonNull
            private final String variantName = "default";

            // These private fields are never assigned, so they keep Java's default false and
            // isSmartReplies and isFastSync report false like the other flags.
            private boolean smartReplies;
            private boolean fastSync;

            @NonNull
            @Override
            public String getVariantName() {
                return variantName;
            }

            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public boolean isCallsEnabled() {
                return false;
            }

            @Override
            public boolean isSmartReplies() {
                return smartReplies;
            }

            @Override
            public boolean isMessageEdit() {
                return false;
            }

            @Override
            public boolean isReactionsEnabled() {
                return false;
            }

            @Override
            public boolean isStoriesEnabled() {
                return false;
            }

            @Override
            public boolean isLongPoll() {
                return false;
            }

            @Override
            public boolean isFastSync() {
                return fastSync;
            }

            @Override
            public boolean isChatFolders() {
                return false;
            }

            @Override
            public boolean isPinnedEnabled() {
                return false;
            }

            @NonNull
            @Override
            public String getStringValue(@NonNull String key) {
                // Every key, known or not, maps to an empty string, so callers always get a
                // non-null value.
                return "";
            }
        };

        /**
         * Private constructor leaves INSTANCE as the only Defaults object.
         */
        private Defaults() {
        }

        public final ImExperiments getDefaultInstance() {
            return defaultInstance;
        }
    }
}
