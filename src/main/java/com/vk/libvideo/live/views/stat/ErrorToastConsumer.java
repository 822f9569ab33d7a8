/*
 * Error handler that ignores the throwable and shows the generic live error toast; one shared
 * INSTANCE serves every subscriber.
 */
package com.vk.libvideo.live.views.stat;

import com.vk.core.util.ToastUtils;
import com.vk.libvideo.R;

import io.reactivex.functions.Consumer;

final class ErrorToastConsumer<T> implements Consumer<Throwable> {
    public static final ErrorToastConsumer INSTANCE = new ErrorToastConsumer();

    @Override
    public final void accept(Throwable error) {
        ToastUtils.showToast(R.string.live_general_error_description);
    }
}
