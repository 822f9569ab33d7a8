/*
 * Shows the buy-subscription page on tablets as an in-app popup. It stores a page view factory, a
 * close callback, a subscribe callback and a click listener. It passes them to a new
 * MusicBuySubscriptionTabletPopup each time showPage runs.
 */
package com.vk.music.notifications;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.vk.dto.common.data.Subscription;
import com.vk.music.notifications.inapp.InAppNotificationManager;
import com.vk.music.notifications.restriction.popup.MusicBuySubscriptionTabletPopup;
import com.vk.music.subscription.MusicBuySubscriptionPageViewFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MusicBuySubscriptionTabletManager implements MusicBuySubscriptionPageManager {

    @NonNull
    private final MusicBuySubscriptionPageViewFactory pageViewFactory;

    @NonNull
    private final Function0<Unit> onClose;

    @NonNull
    private final Function1<Subscription, Unit> onSubscribe;

    @NonNull
    private final View.OnClickListener onClickListener;

    public MusicBuySubscriptionTabletManager(@NonNull MusicBuySubscriptionPageViewFactory pageViewFactory,
                                             @NonNull Function0<Unit> onClose,
                                             @NonNull Function1<? super Subscription, Unit> onSubscribe,
                                             @NonNull View.OnClickListener onClickListener) {
        this.pageViewFactory = pageViewFactory;
        this.onClose = onClose;
        // The cast narrows the wildcard type to match the field; a function that accepts any
        // supertype of Subscription can still be called with a Subscription.
        this.onSubscribe = (Function1<Subscription, Unit>) onSubscribe;
        this.onClickListener = onClickListener;
    }

    @Override
    public void showPage(@NonNull AppCompatActivity activity) {
        // A fresh popup is built on every call, so repeated calls each hand a new popup instance
        // to InAppNotificationManager for the current activity.
        InAppNotificationManager.showInCurrentActivity(new MusicBuySubscriptionTabletPopup(pageViewFactory, onClose, onSubscribe, onClickListener), null);
    }
}
