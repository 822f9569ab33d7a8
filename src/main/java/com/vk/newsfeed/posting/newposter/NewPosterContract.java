/*
 * View side of the new-poster screen, driven by a NewPosterPresenterContract through
 * BaseScreenViewContract. Through it the presenter toggles the loading, save, attachment, poll,
 * draft and photo-editing state, and sets the colors, hint, description and background bitmap. It
 * also hands the view intents to start and Rx disposables to track.
 */
package com.vk.newsfeed.posting.newposter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

import base.screen.mvp.BaseScreenViewContract;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface NewPosterContract extends BaseScreenViewContract<NewPosterPresenterContract> {
    Context getContext();

    void setLoadingVisible(boolean visible);

    void setSaveButtonEnabled(boolean enabled);

    void setAttachmentsVisible(boolean visible);

    void setSelectedColorIndex(int index);

    void setPollEnabled(boolean enabled);

    void setTextColor(@ColorInt int color);

    void setPhotoEditingEnabled(boolean enabled);

    void startIntent(Intent intent);

    void setBackgroundBitmap(Bitmap bitmap);

    void trackSubscription(Disposable disposable);

    void setDescription(String description);

    void setDraftVisible(boolean visible);

    void setHint(String hint);

    void setAccentColor(@ColorInt int color);

    void setColorOptions(List<Integer> colors);
}
