/*
 * ApiRequest.execute() calls one of these per call when a callback is set; failures other than API
 * errors arrive wrapped with code -1.
 */
package com.vk.api.base;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

/**
 * Told the result of ApiRequest.execute(): the parsed answer, or the server's error.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onError(VKApiExecutionException error);
}
