/*
 * Lists what the poster editor's presenter must handle on top of the shared screen lifecycle:
 * closing the screen, tinting the window, showing and hiding the keyboard, activity results and
 * saving state. initView has an empty default, so implementers only override it when they have
 * something to fill in. The nested DefaultImpls gives Java implementers static entry points that
 * each take the contract as an argument.
 */
package com.vk.newsfeed.posting.newposter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.ColorInt;

import base.mvp.contract.BaseScreenContract;

/**
 * Presenter side of the poster editor; screen lifecycle callbacks come from BaseScreenContract.
 */
public interface NewPosterPresenterContract extends BaseScreenContract {
    void closeScreen();

    void setWindowColor(@ColorInt int color);

    void showKeyboard();

    void hideKeyboard();

    /**
     * Forwarded from the host screen so the presenter can handle results of intents it started
     * through the view.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Called so the presenter can save its state into the bundle before the screen may be
     * recreated.
     */
    void onSaveInstanceState(Bundle outState);

    /** Fills the view once it is created: the colour options, the text and the restored state. */
    default void initView() {
    }

    /**
     * Every method here only passes the contract to the matching BaseScreenContract default, so
     * implementers can forward to the shared behaviour without repeating it.
     */
    public static final class DefaultImpls {
        /**
         * This body is empty, like the interface default, and unlike the methods below it does not
         * reach BaseScreenContract.
         */
        public static void initView(NewPosterPresenterContract contract) {
        }

        public static boolean isScreenActive(NewPosterPresenterContract contract) {
            return BaseScreenContract.DefaultImpls.isScreenActive(contract);
        }

        public static void onScreenStart(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenStart(contract);
        }

        public static void onScreenStop(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenStop(contract);
        }

        public static void onScreenResume(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenResume(contract);
        }

        public static void onScreenPause(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenPause(contract);
        }

        public static void onScreenDestroy(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenDestroy(contract);
        }

        /**
         * Create and restore are forwarded separately, so an implementer that overrides one keeps
         * the base behaviour of the other.
         */
        public static void onScreenCreate(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenCreate(contract);
        }

        public static void onScreenRestore(NewPosterPresenterContract contract) {
            BaseScreenContract.DefaultImpls.onScreenRestore(contract);
        }
    }
}
