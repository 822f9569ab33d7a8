/*
 * AbstractPaginatedView.showError asks both methods about the same error; a null configuration
 * skips them.
 */
package com.vk.lists;

/**
 * Says what an error view shows for a given error: its text and whether a retry is offered.
 */
public interface ErrorViewConfiguration {

    CharSequence getErrorText(Throwable error);

    boolean isRetryVisible(Throwable error);
}
