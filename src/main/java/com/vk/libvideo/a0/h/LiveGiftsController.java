/*
 * Gift-related network access behind one lazily created shared instance: the account balance, gift
 * catalogs cached per type and owner, lookup of one gift by id, and sending a gift. A catalog
 * fetch checks the network when subscribed, stores the list on success and retries through
 * RetryFunction. Later calls for the same key get the stored list at once, without a request.
 */
package com.vk.libvideo.a0.h;

import com.vk.api.account.AccountGetBalance;
import com.vk.api.video.VideoLiveGetGiftCatalog;
import com.vk.api.video.VideoLiveSendGift;
import com.vk.core.util.DeviceState;
import com.vk.dto.gift.CatalogedGift;
import com.vk.dto.gift.GiftSentResponse;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.live.base.j.RetryFunction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public class LiveGiftsController {

    private static volatile LiveGiftsController instance;
    /**
     * Keyed by VideoOwner.buildKey(type, ownerId). Offset is not part of the key, so once a list
     * is stored it is returned for any offset.
     */
    private final Map<String, List<CatalogedGift>> giftCache = new HashMap<>();
    private final Random random = new Random();

    private LiveGiftsController() {
    }

    public static LiveGiftsController getInstance() {
        if (instance == null) {
            synchronized (LiveGiftsController.class) {
                if (instance == null) {
                    instance = new LiveGiftsController();
                }
            }
        }
        return instance;
    }

    public Observable<Integer> getBalance() {
        return new AccountGetBalance().toUiObservable();
    }

    public Observable<List<CatalogedGift>> getGiftCatalog(final int type, final int ownerId, final int offset) {
        final String key = VideoOwner.buildKey(type, ownerId);
        // The cache is checked when this method is called, not on subscription, so an observable
        // created before the first fetch finishes still goes to the network.
        if (giftCache.get(key) == null) {
            return Observable.defer(new Callable<ObservableSource<? extends List<CatalogedGift>>>() {
                @Override
                public ObservableSource<? extends List<CatalogedGift>> call() throws Exception {
                    // defer reads the network state on each subscription, and each retry
                    // subscribes again, so every retry checks it afresh; with no network, the
                    // error goes to RetryFunction.
                    if (DeviceState.isNetworkAvailable()) {
                        return new VideoLiveGetGiftCatalog(type, ownerId, offset).toUiObservable();
                    } else {
                        return Observable.error(new Throwable());
                    }
                }
            }).map(new Function<List<CatalogedGift>, List<CatalogedGift>>() {
                @Override
                public List<CatalogedGift> apply(List<CatalogedGift> gifts) throws Exception {
                    giftCache.put(key, gifts);
                    return gifts;
                }
            }).retryWhen(new RetryFunction(5000));
        }
        return Observable.just(giftCache.get(key));
    }

    /**
     * Emits the first catalog entry whose gift id equals giftId. If there is no match, it throws,
     * so the observable fails instead of completing empty.
     */
    public Observable<CatalogedGift> getGiftByType(final int type, final int ownerId, final int offset, final int giftId) {
        return getGiftCatalog(type, ownerId, offset).flatMap(new Function<List<CatalogedGift>, ObservableSource<CatalogedGift>>() {
            @Override
            public ObservableSource<CatalogedGift> apply(List<CatalogedGift> catalogedGifts) throws Exception {
                for (CatalogedGift g : catalogedGifts) {
                    if (g.gift.id == giftId) {
                        return Observable.just(g);
                    }
                }
                throw new Exception();
            }
        });
    }

    public Observable<GiftSentResponse> sendGift(final int type, final int ownerId, final int giftId) {
        // One random request id is drawn per call. defer builds the request on every subscription,
        // so subscribing again sends the same id.
        final int requestId = random.nextInt();
        final int[] userId = {0};
        return Observable.defer(new Callable<ObservableSource<GiftSentResponse>>() {
            @Override
            public ObservableSource<GiftSentResponse> call() throws Exception {
                return new VideoLiveSendGift(type, ownerId, giftId, requestId, userId[0]).toUiObservable();
            }
        });
    }

}
