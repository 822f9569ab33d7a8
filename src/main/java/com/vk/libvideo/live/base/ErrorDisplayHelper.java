/*
 * Shows toasts for live-video errors. A string resource is shown directly. For a throwable, a VK
 * API execution error shows its own message, and every other throwable shows a general error
 * string read through the application context holder.
 */
package com.vk.libvideo.live.base;

import androidx.annotation.StringRes;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;
import com.vk.libvideo.R;

public final class ErrorDisplayHelper {
    public static final void showMessage(@StringRes int message) {
        ToastUtils.showToast(message);
    }

    public static final void showError(Throwable throwable) {
        String message;
        if (throwable instanceof VKApiExecutionException) {
            VKApiExecutionException error = (VKApiExecutionException) throwable;
            // An API error with a null message also falls back to the generic description, so null
            // is never passed to the toast.
            if (error.getMessage() != null) {
                message = error.getMessage();
            } else {
                message = AppContextHolder.context.getString(R.string.live_general_error_description);
            }
        } else {
            message = AppContextHolder.context.getString(R.string.live_general_error_description);
        }
        ToastUtils.showToast(message);
    }
}
