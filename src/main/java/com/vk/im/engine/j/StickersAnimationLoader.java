/*
 * Loads a sticker's Lottie animation as an RxJava Observable of LottieComposition using the given
 * Resources. The optional progress callback takes String values and may be null.
 */
package com.vk.im.engine.j;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.vk.im.engine.models.Sticker;

import io.reactivex.Observable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface StickersAnimationLoader {

    @NonNull
    Observable<LottieComposition> loadAnimation(
            @NonNull Sticker sticker,
            @NonNull Resources resources,
            @Nullable Function1<? super String, Unit> progress);
}
