package com.vk.newsfeed.posting;

/**
 * A view part of the composer driven by a presenter P.
 */
public interface PostingContracts10<P> extends PostingContractsLifecycle {
    P getPresenter();

    void setPresenter(P presenter);

    final class Defaults {
        public static void onStart(PostingContracts10<?> view) {
            PostingContractsLifecycle.Defaults.onStart(view);
        }
    }
}
