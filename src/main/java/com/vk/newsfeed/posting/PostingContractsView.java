/*
 * Gives a composer part a settable presenter of type P; the other view contracts fix P to their
 * own presenter.
 */
package com.vk.newsfeed.posting;

/**
 * A view part of the composer driven by a presenter P.
 */
public interface PostingContractsView<P> extends PostingContractsLifecycle {
    P getPresenter();

    void setPresenter(P presenter);

    final class Defaults {
        public static void onStart(PostingContractsView<?> view) {
            PostingContractsLifecycle.Defaults.onStart(view);
        }
    }
}
