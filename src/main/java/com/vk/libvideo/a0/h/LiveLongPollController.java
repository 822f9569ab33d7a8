/*
 * Turns a live video's long-poll endpoint into a stream of events. listen first asks the API for
 * the poll server URL, then startPolling runs one LongPollSubscriber again and again. Each pass
 * makes one HTTP request, emits the filtered events and completes, and repeatWhen decides on the
 * next pass. An IOException restarts polling after three seconds, while other errors travel out to
 * listen, whose retryWhen can start over from a fresh server URL. Work runs on the io scheduler
 * and events are delivered on the Android main thread.
 */
package com.vk.libvideo.a0.h;

import com.vk.api.video.VideoGetLongPollServer;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.live.LiveLongPollModel;
import com.vk.libvideo.live.base.j.RepeatFunction;
import com.vk.libvideo.live.base.j.RetryFunction;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LiveLongPollController {

    private static volatile LiveLongPollController instance;

    public static LiveLongPollController getInstance() {
        if (instance == null) {
            synchronized (LiveLongPollController.class) {
                if (instance == null) {
                    instance = new LiveLongPollController();
                }
            }
        }
        return instance;
    }

    /**
     * The type argument is passed to LongPollSubscriber as its liveId.
     */
    private ObservableOnSubscribe<LiveEventModel> createLongPollSource(String url, int ownerId, int type) {
        return new LongPollSubscriber(this, url, ownerId, type);
    }

    // caps the number of likes, stickers, plain messages and type 4 events taken from one poll response
    final void filterEvents(LiveLongPollModel model) {
        // Type 12 and stickered type 2 share one budget of 5. Plain type 2 has its own budget of
        // 4, types 7 and 4 have 5 each, and every other type passes. Example: 3 type 12 events
        // followed by 4 sticker events keep all 3 plus the first 2 stickers, in their original
        // order.
        int count7 = 0;
        int countBig = 0;
        int count4 = 0;
        int countPlain = 0;
        // The list is copied and then cleared, so the kept events are written back into the same
        // list the caller reads.
        List<LiveEventModel> oldEvents = new ArrayList<>();
        oldEvents.addAll(model.events);
        model.events.clear();
        for (LiveEventModel event : oldEvents) {
            switch (event.type) {
                case 12:
                    if (countBig < 5) {
                        countBig++;
                        model.events.add(event);
                    }
                    break;
                case 2:
                    if (event.stickerId != 0) {
                        if (countBig < 5) {
                            countBig++;
                            model.events.add(event);
                        }
                    } else {
                        if (countPlain < 4) {
                            countPlain++;
                            model.events.add(event);
                        }
                    }
                    break;
                case 7:
                    if (count7 < 5) {
                        count7++;

                        model.events.add(event);
                    }
                    break;
                case 4:
                    if (count4 < 5) {
                        count4++;
                        model.events.add(event);
                    }
                    break;
                default:
                    model.events.add(event);
                    break;
            }
        }
    }

    /**
     * defer builds a new VideoGetLongPollServer on each subscription, so every retry through
     * RetryFunction(5000) makes a fresh API call.
     */
    private Observable<String> requestServer(final int ownerId, final int liveId) {

        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                return new VideoGetLongPollServer(liveId, ownerId).toObservable();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .retryWhen(new RetryFunction(5000));
    }


    /**
     * One LongPollSubscriber is built here and shared by every repeat and retry, so the ts it
     * stores carries over from pass to pass. RepeatFunction(300) governs what follows each
     * completion.
     */
    private Observable<LiveEventModel> startPolling(String url, final int ownerId, final int liveId) {
        return Observable.create(createLongPollSource(url, ownerId, liveId))
                .repeatWhen(new RepeatFunction(300))
                .retryWhen(createRetryHandler())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io());
    }

    /**
     * An IOException maps to a 3000 ms timer, after which the poll is subscribed again. Any other
     * error is passed on and ends this stream. For example, a response with failed set raises a
     * plain Exception, so it goes out to listen instead of retrying here.
     */
    private Function<Observable<Throwable>, ObservableSource<?>> createRetryHandler() {
        return new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                return observable
                        .flatMap(new Function<Throwable, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                if (throwable instanceof IOException) {
                                    Observable.just(new Object());
                                    return Observable.timer(3000, TimeUnit.MILLISECONDS);
                                }
                                return Observable.error(throwable);
                            }
                        });
            }
        };
    }

    /**
     * Each subscription resolves the server URL, then polls it. Disposing the subscription
     * disposes the poll, which cancels the open HTTP call through CancelHandler.
     */
    public Observable<LiveEventModel> listen(final int ownerId, final int liveId) {
        return requestServer(ownerId, liveId)
                .flatMap(new Function<String, ObservableSource<LiveEventModel>>() {
                    @Override
                    public ObservableSource<LiveEventModel> apply(String s) throws Exception {
                        return startPolling(s, ownerId, liveId);
                    }
                })
                .retryWhen(new RetryFunction(5000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io());
    }

}
