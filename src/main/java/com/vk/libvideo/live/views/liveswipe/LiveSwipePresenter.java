/*
 * Drives the swipeable live screen. start() puts the initial owner into owners, builds the pager
 * adapter around that same list and sets up the screen's recommended list. Recommendation results
 * are kept in pendingRecommended and merged into owners. The merge notifies the pager, the
 * screen's recommended adapter and every registered RecommendedContract. Event-bus subscriptions
 * turn selection events into pager positions and open the recommended view. stop, destroy and
 * pause each dispose a different set of subscriptions, and pause also starts loading again and
 * resubscribes to events.
 */
package com.vk.libvideo.live.views.liveswipe;

import android.location.Location;

import androidx.recyclerview.widget.RecyclerView;

import com.vk.bridges.VideoBridge;
import com.vk.core.util.ThreadUtils;
import com.vk.core.widget.LifecycleHandler;
import com.vk.dto.live.SetSelectedLiveEvent;
import com.vk.dto.live.ShowRecommendedEvent;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.a0.h.EventBusController;
import com.vk.libvideo.a0.h.LiveVideoController;
import com.vk.libvideo.live.base.j.RepeatFunction;
import com.vk.libvideo.live.base.j.RetryFunction;
import com.vk.libvideo.live.views.recommended.RecommendedContract;
import com.vk.libvideo.live.views.recommended.RecommendedDataProvider;
import com.vk.libvideo.live.views.recommended.RecommendedPresenter;
import com.vk.location.LocationUtils;
import com.vk.log.L;
import com.vk.stickers.Stickers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSwipePresenter implements LiveSwipePresenterContract, RecommendedDataProvider {

    private final LiveSwipeContract view;

    /**
     * A value of 0 counts as unknown: loadRecommended leaves out any coordinate equal to 0.
     */
    private double latitude;
    private double longitude;

    private LifecycleHandler lifecycleHandler;
    private LiveCloseProvider closeProvider;
    private LiveSwipePagerAdapter pagerAdapter;
    private boolean recommendedEnabled;

    private Disposable locationDisposable;

    /**
     * Extra recommended lists; each one gets the same remove and insert notifications as
     * recommendedPresenter.
     */
    private final Set<RecommendedContract> recommendedContracts = new HashSet<>();
    private RecommendedContract recommendedPresenter;

    /**
     * Non-null while a load subscription exists; addRecommendedContract uses this to decide
     * whether to start a load or merge.
     */
    private DisposableObserver recommendedObserver;

    private Disposable showRecommendedDisposable;
    private Disposable selectionDisposable;
    private Disposable stickersTimer;
    private Disposable refreshDisposable;

    /**
     * Latest result not yet applied; mergeRecommended sets it back to null once the result is
     * applied.
     */
    private List<VideoOwner> pendingRecommended;

    private String focusOwnerId;
    private String contentType;
    private String streamType;
    private String initialStreamType;

    private Long startTime = 0L;
    private boolean autoStart;

    //Recommended owners
    private List<VideoOwner> owners = new ArrayList<>();
    private VideoOwner initialOwner;

    /**
     * Counts results received, so the controller is told about updates only from the second result
     * onward.
     */
    private int recommendedLoadCount = 0;

    private LiveVideoController videoController = LiveVideoController.getInstance();
    private final LiveVideoController liveVideoController = LiveVideoController.getInstance();
    private final EventBusController eventBus = EventBusController.getInstance();

    /**
     * Events are subscribed here, before start(); until start() adds the initial owner, the
     * selection handler loops over an empty list and does nothing.
     */
    public LiveSwipePresenter(LiveSwipeContract view, String focusOwnerId) {
        this.view = view;
        this.focusOwnerId = focusOwnerId;
        subscribeEvents();
    }

    private boolean isLiveContent(){
        // True only for contentType "lives" with a streamType that is set and is not "all"; for
        // example, streamType "all" gives false.
        return streamType != null && !streamType.equals("all") && contentType != null && contentType.equals("lives");
    }

    private void subscribeLocation(){
        // The previous request is disposed first, so only one location subscription is live.
        if(locationDisposable != null){
            locationDisposable.dispose();
            locationDisposable = null;
        }

        if(view == null || view.getContext() == null){
            return;
        }

        Observable<Location> obs = LocationUtils.INSTANCE.requestLocation(view.getContext());
        DisposableObserver<Location> observer = new DisposableObserver<Location>() {
            @Override
            public void onNext(Location location) {
                // Each emission overwrites the coordinates; loadRecommended reads them when it
                // builds its request.
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            @Override
            public void onError(Throwable e) {
                // The reference is cleared when the stream ends, so stop() has nothing left to
                // dispose.
                locationDisposable = null;
            }

            @Override
            public void onComplete() {
                locationDisposable = null;
            }
        };
        obs.subscribe(observer);
        locationDisposable = observer;
    }

    private void loadRecommended() {
        JSONObject additionalParams = null;
        String lat = null;
        String lon = null;

        // Only live content sends stream_type and coordinates; otherwise getRecommended receives
        // nulls for all of them.
        if (isLiveContent()) {

            try {
                additionalParams  = new JSONObject();
                additionalParams.put("stream_type", streamType);
            } catch (JSONException e) {
                L.error(e);
            }

            if (latitude != 0)
                lat = String.valueOf(latitude);
            if (longitude != 0)
                lon = String.valueOf(longitude);
        }

        // repeatWhen subscribes again after each completion and retryWhen after an error, as the
        // helper functions built with these arguments decide.
        Observable<List<VideoOwner>> obs = liveVideoController.getRecommended(null, lat, lon, additionalParams)
                .repeatWhen(new RepeatFunction(10000))
                .retryWhen(new RetryFunction(5000));

        DisposableObserver<List<VideoOwner>> observer = new DisposableObserver<List<VideoOwner>>() {
            @Override
            public void onError(Throwable e) {
                // On error the list leaves its progress state and shows the error view.
                view.getRecommendedView().setProgressVisibility(false);
                view.getRecommendedView().setErrorVisibility(true);
            }

            @Override
            public void onNext(List<VideoOwner> videoOwners) {
                view.getRecommendedView().setProgressVisibility(false);
                view.getRecommendedView().setErrorVisibility(false);
                // The result is stored first because mergeRecommended may defer it until a list is
                // shown.
                pendingRecommended = videoOwners;
                mergeRecommended();

                // The first result does not notify the controller. On the first result the count
                // goes from 0 to 1; the second result calls onRecommendedUpdated.
                if(recommendedLoadCount >= 1){
                    liveVideoController.onRecommendedUpdated();
                }
                recommendedLoadCount++;
            }

            @Override
            public void onComplete() {

            }
        };
        obs.subscribe(observer);
        recommendedObserver = observer;
    }

    private void subscribeEvents() {
        // Disposing first keeps repeated calls (pause calls this again) from stacking
        // subscriptions.
        disposeTimers();
        // Refreshes stickers every 5 seconds on the main thread.
        stickersTimer = Observable.interval(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Stickers.INSTANCE.refresh();
                    }
                });

        selectionDisposable = eventBus.subscribe(SetSelectedLiveEvent.class, new Consumer<SetSelectedLiveEvent>() {
            @Override
            public void accept(SetSelectedLiveEvent setSelectedLiveEvent) throws Exception {
                // pos follows the index in owners. A selected event moves the pager to the first
                // owner with that id; events that are not selected are ignored.
                int pos = 0;
                for (VideoOwner owner : owners) {
                    if (owner.id.equals(setSelectedLiveEvent.getOwnerId())) {
                        if(setSelectedLiveEvent.isSelected()) {
                            view.setSelectedPosition(pos);
                            break;
                        }
                    }
                    pos++;
                }
            }
        });

        showRecommendedDisposable = eventBus.subscribe(ShowRecommendedEvent.class, new Consumer<ShowRecommendedEvent>() {
            @Override
            public void accept(ShowRecommendedEvent event) throws Exception {
                view.showRecommended();
            }
        });

        // Only when live time is limited: a one-shot timer fires after 20 seconds, shows the swipe
        // hint, marks the controller as finishing and closes the live.
        if(VideoBridge.get().isLiveTimeLimited()){
            refreshDisposable = Observable.timer(20000, java.util.concurrent.TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            view.showSwipeHint();
                            videoController.setFinishing(true);
                            VideoBridge.get().closeLive();
                        }
                    });
        }

    }

    /**
     * Covers the event and timer subscriptions only; the location and recommendation subscriptions
     * are left alone.
     */
    private void disposeTimers(){
        if(stickersTimer != null){
            stickersTimer.dispose();
            stickersTimer = null;
        }

        if(selectionDisposable != null){
            selectionDisposable.dispose();
            selectionDisposable = null;
        }

        if(showRecommendedDisposable != null){
            showRecommendedDisposable.dispose();
            showRecommendedDisposable = null;
        }

        if(refreshDisposable != null){
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    /**
     * Applies the latest recommended result only while a recommended list is shown (the swipe
     * screen's, or one registered: the end screen's); otherwise it stays pending until called again.
     */
    @Override
    public void mergeRecommended() {
        if ((view.isRecommendedShown() || !recommendedContracts.isEmpty()) &&
                pendingRecommended != null) {
            // Needs start() to have run and the pager's current position to index into owners. The
            // focused owner is kept even when the fresh list lacks it.
            int pos = view.getCurrentPosition();
            VideoOwner focusedOwner = owners.get(pos);

            //Remove old ones
            {
                // Removal pass. index moves forward only for kept items, so each notifyItemRemoved
                // gets the index in the list as it shrinks. For owners [A, B, C], fresh [C] and
                // focused A: A is kept at 0, B is removed and reported at 1, and C is kept.
                Map<String, VideoOwner> freshOwnersMap = new HashMap<>();
                for (VideoOwner o : pendingRecommended) {
                    freshOwnersMap.put(o.id, o);
                }
                int index = 0;
                Iterator<VideoOwner> iterator = owners.iterator();
                while (iterator.hasNext()) {
                    VideoOwner ownerToCheck = iterator.next();
                    //skip focused owner when we check old ones
                    if (freshOwnersMap.get(ownerToCheck.id) == null
                            && !focusedOwner.id.equals(ownerToCheck.id)) {
                        iterator.remove();
                        ((RecyclerView.Adapter) recommendedPresenter.getAdapter()).notifyItemRemoved(index);
                        for(RecommendedContract rc: recommendedContracts){
                            ((RecyclerView.Adapter) rc.getAdapter()).notifyItemRemoved(index);
                        }
                        // Called after each change, so the pager asks getItemPosition again and
                        // drops pages whose owner is gone.
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        index++;
                    }
                }
            }

            //Insert new ones
            {
                // Insert pass: owners not yet listed are appended at the end in the fresh list's
                // order. Continuing the example, fresh [C, D] appends D and reports it at index 2.
                Map<String, VideoOwner> ownerInList = new HashMap<>();
                for (VideoOwner o : owners) {
                    ownerInList.put(o.id, o);
                }
                int index = owners.size();
                for (VideoOwner owner : pendingRecommended) {
                    if (ownerInList.get(owner.id) == null) {
                        owners.add(owner);
                        ((RecyclerView.Adapter) recommendedPresenter.getAdapter()).notifyItemInserted(index);
                        for(RecommendedContract rc: recommendedContracts){
                            ((RecyclerView.Adapter) rc.getAdapter()).notifyItemInserted(index);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        index++;
                    }
                }
            }

            // The first merge hands the adapter the whole shared list and marks it loaded; later
            // merges only refresh the view. When the initial owner has a video, the scroll to the
            // top is posted instead of run directly.
            if (!recommendedPresenter.isLoaded()) {
                recommendedPresenter.getAdapter().setItems(owners);
                ((RecyclerView.Adapter) recommendedPresenter.getAdapter()).notifyDataSetChanged();
                recommendedPresenter.setLoaded(true);
                if(initialOwner.video != null){
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            view.getRecommendedView().scrollToPosition(0);
                        }
                    });
                }
            } else {
                view.getRecommendedView().refresh();
            }

            // Registered lists that are not loaded yet get the full list once; loaded ones were
            // already notified item by item above.
            for(RecommendedContract rc: recommendedContracts){
                if (!rc.isLoaded()) {
                    rc.getAdapter().setItems(owners);
                    ((RecyclerView.Adapter) rc.getAdapter()).notifyDataSetChanged();
                    rc.setLoaded(true);
                }
            }

            // Cleared so the same result is not applied twice.
            pendingRecommended = null;
        }
    }

    @Override
    public void pauseLive() {
        liveVideoController.pause();
    }

    @Override
    public void resumeLive() {
        liveVideoController.resume(System.currentTimeMillis());
    }


    @Override
    public LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    @Override
    public void stop() {
        // Disposes the location, stickers, show-recommended, load and selection subscriptions; the
        // time-limit timer is disposed only through disposeTimers.
        if(locationDisposable != null){
            locationDisposable.dispose();
            locationDisposable = null;
        }

        if(stickersTimer != null){
            stickersTimer.dispose();
            stickersTimer = null;
        }

        if(showRecommendedDisposable != null){
            showRecommendedDisposable.dispose();
            showRecommendedDisposable = null;
        }

        if(recommendedObserver != null){
            recommendedObserver.dispose();
            recommendedObserver = null;
        }

        if(selectionDisposable != null){
            selectionDisposable.dispose();
            selectionDisposable = null;
        }

        // Needs start() to have created pagerAdapter; releaseAllLives hides progress on each
        // attached page.
        liveVideoController.pause();
        pagerAdapter.releaseAllLives();
    }


    public void setLifecycleHandler(LifecycleHandler lifecycleHandler) {
        this.lifecycleHandler = lifecycleHandler;
    }

    public void setInitialOwner(VideoOwner initialOwner) {
        this.initialOwner = initialOwner;
    }

    public void setCloseProvider(LiveCloseProvider closeProvider) {
        this.closeProvider = closeProvider;
    }

    @Override
    public void addRecommendedContract(RecommendedContract contract) {
        recommendedContracts.add(contract);
        // A list registered before any load (recommendations off on this screen) starts one; a
        // result that waited for a list to show is merged now.
        if (recommendedObserver == null) loadRecommended(); else mergeRecommended();
        // More than one owner means merged recommendations exist beyond the initial owner; a list
        // not yet loaded gets all of them now. With owners [initial] only, this is skipped.
        if(owners != null && owners.size() > 1 && !contract.isLoaded()) {
            contract.getAdapter().setItems(owners);
            ((RecyclerView.Adapter) contract.getAdapter()).notifyDataSetChanged();
            contract.setLoaded(true);
        }
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setRecommendedEnabled(boolean enabled) {
        this.recommendedEnabled = enabled;
    }

    @Override
    public void removeRecommendedContract(RecommendedContract contract) {
        // Once removed, a list gets no more merge notifications.
        recommendedContracts.remove(contract);
    }

    public void setInitialStreamType(String initialStreamType) {
        this.initialStreamType = initialStreamType;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void destroy() {
        // Stops loading and the timers, then clears content on every attached page; needs start()
        // to have run.
        if(recommendedObserver != null){
            recommendedObserver.dispose();
            recommendedObserver = null;
        }

        disposeTimers();

        pagerAdapter.stopAllLives();
    }

    @Override
    public LiveCloseProvider getCloseProvider() {
        return closeProvider;
    }

    @Override
    public void onLiveClosed() {
        // Marks the controller as finishing, closes the live, then turns swiping back on.
        videoController.setFinishing(true);
        VideoBridge.get().closeLive();
        view.setPagingEnabled(true);
    }

    @Override
    public void selectOwner(int position) {
        // Posts a selected event instead of moving the pager directly; this presenter's own
        // selection handler then calls setSelectedPosition. position must be a valid index into
        // owners.
        VideoOwner owner = owners.get(position);
        SetSelectedLiveEvent event = SetSelectedLiveEvent.create();
        event.setOwnerId(owner.id);
        event.setSelected(true);
        eventBus.post(event);
    }

    @Override
    public void start() {
        // Needs setInitialOwner to have been called first. The initial owner takes index 0, and
        // the adapter shares this list, so merges change its pages.
        owners.add(initialOwner);

        pagerAdapter = new LiveSwipePagerAdapter();
        pagerAdapter.setStartTime(startTime);
        pagerAdapter.setOwners(owners);
        pagerAdapter.setPresenter(this);
        pagerAdapter.setView(view);
        pagerAdapter.setContentType(contentType);
        pagerAdapter.setFocusOwnerId(focusOwnerId);
        pagerAdapter.setAutoStart(autoStart);
        pagerAdapter.setRecommendedProvider(this);
        // Pages start muted exactly when recommendations are enabled.
        pagerAdapter.setStartMuted(recommendedEnabled);

        view.setPagerAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        //Setup recommended
        recommendedPresenter = new RecommendedPresenter(initialOwner.video, false, true, view.getRecommendedView());
        view.getRecommendedView().setPresenter(recommendedPresenter);
        view.getRecommendedView().setProgressVisibility(true);
        view.getRecommendedView().setErrorVisibility(false);
        recommendedPresenter.start();

        // streamType is set only here, so isLiveContent is false before start().
        streamType = initialStreamType;

        // Coordinates are read when a load builds its request, so a load started before a location
        // arrives sends none.
        subscribeLocation();

        if(recommendedEnabled){
            loadRecommended();
        }
    }

    @Override
    public void pause() {
        // With recommendations enabled, the old load is dropped and a fresh one starts; events are
        // then resubscribed and restartAllLives shows progress on every attached page.
        if(recommendedEnabled){
            if(recommendedObserver != null){
                recommendedObserver.dispose();
                recommendedObserver = null;
            }
            loadRecommended();
        }

        subscribeEvents();
        pagerAdapter.restartAllLives();
    }
}
