/*
 * Lists what the composer's presenter asks of its screen: Rx lifecycle binding and disposables,
 * the Context, finishing with or without a result, messages and errors, a progress indicator,
 * delayed actions, hiding the keyboard, and the exit and publish dialogs. PostingPresenter uses
 * bindLifecycle and addDisposable around publishing and the poster settings load. It calls finish
 * after a successful send or when an empty post is closed, and uses the error calls when a send
 * fails.
 */
package com.vk.newsfeed.posting;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface PostingFragmentView {
    <T> Observable<T> bindLifecycle(Observable<T> observable);

    void addDisposable(Disposable disposable);

    Context getContext();

    void finish();

    void finishWithResult(int resultCode, Intent res);

    void showMessage(String message);

    void setResultCode(int resultCode);

    void hideKeyboard();

    void showErrorRes(@StringRes int message);

    void showProgress();

    boolean isProgressShown();

    void hideProgress();

    void runDelayed(Function0<Unit> action, long delay);

    void showApiError(VKApiExecutionException error);

    /** Asks before leaving a post that was being written. */
    void showExitNewPostDialog();

    /** Asks before leaving a post that was being edited. */
    void showExitEditPostDialog();

    /** Asks whether to publish an edited post that has not changed. */
    void showPublishWithoutChangesDialog();

    final class Defaults {
        /**
         * Static helper that fills omitted arguments, then forwards to finishWithResult. A
         * non-null o always throws, so callers must pass null.
         */
        public static void finishWithResult(PostingFragmentView postingFragmentView, int resultCode, Intent res, int mask, Object o) {
            // o is checked before mask, so a non-null o throws even when mask is 0.
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: finishWithResult");
            } else {
                // Bit 2 of mask marks res as omitted; then the result is sent with a null Intent,
                // e.g. mask 2 gives finishWithResult(code, null).
                if ((mask & 2) != 0) res = null;
                // With mask 3, bit 2 is set and res becomes null; with mask 1 the passed Intent is
                // forwarded.
                postingFragmentView.finishWithResult(resultCode, res);
            }
        }

    }
}
