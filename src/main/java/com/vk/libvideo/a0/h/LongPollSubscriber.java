/*
 * Performs one long-poll pass per subscription: a blocking HTTP GET to the current URL, then
 * parsing the JSON into a LiveLongPollModel, then emitting its filtered events and completing. The
 * same instance is subscribed again for each pass and keeps currentUrl between passes, updated
 * with the ts from the last response. response and call hold the open request, so cancelRequest,
 * which runs on disposal through CancelHandler and before each new request, can close and cancel
 * it.
 */
package com.vk.libvideo.a0.h;

import com.vk.core.network.Network;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.live.LiveLongPollModel;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class LongPollSubscriber implements ObservableOnSubscribe<LiveEventModel> {

    final LiveLongPollController outerController;
    final String initialUrl;
    final int liveId;
    final int ownerId;
    private Response response;
    private String currentUrl;
    private Call call;

    LongPollSubscriber(LiveLongPollController outerController, String initialUrl, int ownerId, int liveId) {
        this.outerController = outerController;
        this.initialUrl = initialUrl;
        this.liveId = liveId;
        this.ownerId = ownerId;
        currentUrl = initialUrl;
    }

    /**
     * Replaces the first run of ts= digits in the base URL with the given value. Example:
     * ts=10&wait=25 with 42 becomes ts=42&wait=25. A URL without ts= is returned unchanged.
     */
    private String updateTimestamp(String initialUrl, int type) {
        return initialUrl.replaceFirst("ts=\\d*", "ts=" + type);
    }

    final void cancelRequest() {
        if (response != null) {
            response.close();
            response = null;
        }
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    @Override
    public void subscribe(ObservableEmitter<LiveEventModel> emitter) {
        // Registered before the request, so disposing during the blocking execute cancels the
        // call.
        emitter.setCancellable(new CancelHandler(this));
        // Clears anything left from an earlier pass before the new call is stored.
        cancelRequest();
        Request request = new Request.Builder()
                .url(currentUrl)
                .build();
        try {
            call = Network.client().newCall(request);
            response = call.execute();
            String result = response.body().string();

            // The body has already been read into result, so the response is closed at once.
            cancelRequest();
            JSONObject jsonObject = new JSONObject(result);
            LiveLongPollModel model = new LiveLongPollModel(jsonObject, liveId, ownerId);
            // Once the downstream is disposed, nothing is emitted.
            if (emitter != null && !emitter.isDisposed()) {
                if (model.failed) {
                    emitter.onError(new Exception());
                } else {
                    // The next pass polls initialUrl with the new ts, not the URL used for this
                    // pass.
                    currentUrl = updateTimestamp(initialUrl, model.ts);
                    outerController.filterEvents(model);
                    for (LiveEventModel event : (List<LiveEventModel>) model.events) {
                        emitter.onNext(event);
                        // Spaces emitted events 200 ms apart and blocks this thread in the
                        // meantime.
                        Thread.sleep(200);
                    }
                    emitter.onComplete();
                }
            }
        } catch (Exception e) {
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

}
