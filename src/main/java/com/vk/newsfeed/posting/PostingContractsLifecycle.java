/*
 * Gives every composer part default onStart and onStop hooks on top of BaseContract; the static
 * Defaults chains of the view contracts all end at the empty helpers here.
 */
package com.vk.newsfeed.posting;

import app.core.mvp.BaseContract;

/**
 * Base lifecycle contract for the posting parts.
 */
public interface PostingContractsLifecycle extends BaseContract {
    default void onStop() {
    }

    default void onStart() {
    }

    /**
     * Empty bodies make onStart and onStop no-ops unless overridden.
     */
    final class Defaults {
        public static void onStart(PostingContractsLifecycle postingContractsLifecycle) {
        }

        public static void onStop(PostingContractsLifecycle postingContractsLifecycle) {
        }
    }
}
