/*
 * View side of the action-links snippet: it shows, hides and clears links, toggles the action
 * button and receives its ActionLinksSnippet presenter.
 */
package com.vk.libvideo.live.views.actionlinkssnippet;

public interface ActionLinksSnippetViewContract {
    void disableActionButton();

    void enableActionButton();

    void onLinkClick();

    void setActionLinksPresenter(ActionLinksSnippet actionLinksSnippet);

    void showLinks();
    void hideLinks();

    void clearLinks();

    void setActionButtonClickCount(int count);
}
