package com.vk.newsfeed.posting;

/**
 * A view part of the composer driven by a presenter P.
 */
public interface PostingContracts10<P> extends PostingContracts6 {
    P getPresenter();

    void setPresenter(P presenter);

    final class Defaults {
        public static void onStart(PostingContracts10<?> view) {
            PostingContracts6.Defaults.onStart(view);
        }
    }
}
