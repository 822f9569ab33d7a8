/*
 * Supplies the current ImExperiments. Defaults offers a provider that always returns the shared
 * fallback from ImExperiments.DEFAULTS, plus a fixed flag for transcript reply actions.
 */
package com.vk.im.engine.models;

import androidx.annotation.NonNull;

public interface ImExperimentsProvider {

    Defaults DEFAULTS = Defaults.INSTANCE;

    @NonNull
    ImExperiments get();

    final class Defaults {

        static final Defaults INSTANCE = new Defaults();
        private static final ImExperimentsProvider defaultProvider = new ImExperimentsProvider() {

            @NonNull
            @Override
            public ImExperiments get() {
                // Returns the same fallback instance on every call, so this provider holds no
                // state of its own.
                return ImExperiments.DEFAULTS.getDefaultInstance();
            }
        };

        private Defaults() {
        }

        public final ImExperimentsProvider getDefaultProvider() {
            return defaultProvider;
        }

        /** Whether a voice message's transcript offers reply actions: off unless an experiment turns it on. */
        public final boolean audioTranscriptReplyActionsEnabled() {
            return false;
        }
    }
}
