package com.vk.libvideo.live.views.live;

import com.vk.api.video.VideoLiveHeartbeat;
import com.vk.bridges.AuthAccount;
import com.vk.bridges.AuthBridge;
import com.vk.core.widget.LifecycleHandler;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.R;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.a0.h.EventsProcessor;
import com.vk.libvideo.a0.h.LiveVideoController;
import com.vk.libvideo.a0.i.c.DonationPresenter;
import com.vk.libvideo.a0.i.d.EndPresenter;
import com.vk.libvideo.a0.i.f.FlyPresenter;
import com.vk.libvideo.a0.i.g.NowPresenter;
import com.vk.libvideo.VideoTracker;
import com.vk.libvideo.autoplay.AutoPlayConfig;
import com.vk.libvideo.autoplay.AutoPlay;
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder;
import com.vk.libvideo.autoplay.VideoUiEventListenerAdapter;
import com.vk.libvideo.autoplay.VideoAutoPlay;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.libvideo.live.views.chat.ChatPresenter;
import com.vk.libvideo.live.views.recommended.RecommendedDataProvider;
import com.vk.libvideo.live.views.spectators.SpectatorsPresenter;
import com.vk.libvideo.live.views.stat.StatPresenter;
import com.vk.libvideo.live.views.write.WritePresenter;
import com.vk.media.player.video.view.VideoTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One live of the swipe screen. prepare() loads the live (video.get) when only its ids are known;
 * start() plays it in the page's video view through the video's autoplay (the app's player) and
 * starts the chat (its latest comments) and the write bar (the user's comments). The header shows
 * the owner and, from the live's heartbeat (video.liveHeartbeat, every HEARTBEAT_SECONDS while the
 * live runs), who watches it and how long it has run. The gifts and paid messages that come through
 * the live's long poll (EventsProcessor) show one at a time over the chat (DonationPresenter), the
 * other viewers' likes fly up over the live (FlyPresenter). The
 * page that leaves the screen lets its player go (releasePlayer). When the live's stream comes to
 * its end, the presenter asks the server whether the live is over (video.get: no longer a live);
 * then the live stops and the end screen covers it (EndPresenter: the owner, follow, share, the
 * other lives), or for the live's owner its statistics (StatPresenter).
 */
public class LivePresenter implements LiveContract {
    /** How often a viewer tells the server he still watches, and hears who else does. */
    static final int HEARTBEAT_SECONDS = 15;

    private final LiveView view;
    private final LiveVideoController controller = LiveVideoController.getInstance();
    private final List<LiveStateListner> stateListeners = new ArrayList<>();

    private VideoOwner owner;
    private LiveVideoState state;
    private LiveCloseProvider closeProvider;
    private LifecycleHandler lifecycleHandler;
    private RecommendedDataProvider recommendedDataProvider;
    private LiveStatNew stat;
    private String contentType;
    private long startTime;
    private boolean swipeMode;
    private boolean focused;
    private boolean startMuted;
    private boolean current;
    private boolean autoStart;
    private boolean active;
    private boolean started;
    private boolean chatVisible = true;

    private VideoAutoPlay autoPlay;
    private ChatPresenter chatPresenter;
    private WritePresenter writePresenter;
    private SpectatorsPresenter spectatorsPresenter;
    private DonationPresenter donationPresenter;
    private FlyPresenter flyPresenter;
    private NowPresenter nowPresenter;
    private EventsProcessor eventsProcessor;
    private Disposable loading;
    private Disposable heartbeat;
    private Disposable endCheck;
    private EndPresenter endPresenter;
    private StatPresenter statPresenter;
    private final ProgressErrorStateMashine progressError = new ProgressErrorStateMashine();

    /** The stream came to its end, or broke off (a live's stream is gone once it is over): is the live over? */
    private final VideoUiEventListenerAdapter endListener = new VideoUiEventListenerAdapter() {
        @Override
        public void onAutoPlayCompleted(AutoPlay play) {
            checkLiveEnded();
        }

        @Override
        public void onAutoPlayMessage(AutoPlay play, int messageRes, int value) {
            checkLiveEnded();
        }
    };

    public LivePresenter(LiveView view) {
        this.view = view;
        progressError.setView(view);
    }

    /** The loading and error states of the page, through the state machine to the view. */
    private void showState(ProgressErrorStateMashine.State loading, String error) {
        progressError.resetStates();
        progressError.setLoadingState(loading);
        if (error != null) {
            progressError.setError(null, error, this::prepare);
            progressError.setErrorState(ProgressErrorStateMashine.State.SHOW);
        }
        progressError.updateVisibility();
        progressError.applyState();
    }

    /** Loads the live when the page knows only its ids; a loaded live is bound at once. */
    public void prepare() {
        if (owner.video != null) {
            bind(owner.video);
            return;
        }
        if (loading != null) return;
        showState(ProgressErrorStateMashine.State.SHOW, null);
        loading = controller.getVideo(owner.ownerId, owner.videoId).subscribe(video -> {
            loading = null;
            owner.video = video;
            bind(video);
            if (started) startLive();
        }, error -> {
            loading = null;
            if (state != null) state.setPhase(LiveVideoState.Phase.ERROR);
            showState(ProgressErrorStateMashine.State.HIDE, view.getContext().getString(R.string.live_general_error_description));
        });
    }

    private void bind(VideoFile video) {
        view.setTitle(video.title);
        if (stat == null) stat = new LiveStatNew(video.ownerId, video.videoId);
        if (autoPlay == null) {
            autoPlay = AutoPlayInstanceHolder.Companion.getInstance().obtainAutoPlay(video);
            autoPlay.setMuted(startMuted);
            autoPlay.addListener(endListener);
        }
    }

    @Override
    public void start() {
        started = true;
        if (owner.video != null) startLive();
        else prepare();
    }

    /** Plays the live (when it starts by itself and its page is active) and starts its chat and write bar. */
    @Override
    public void startLive() {
        VideoFile video = owner.video;
        bind(video);
        view.hideError();
        if (!video.isLiveStream()) {
            if (state != null) state.setPhase(LiveVideoState.Phase.ENDED);
            view.showError(view.getContext().getString(R.string.video_err_live_not_ready));
        } else {
            // the live's own full-screen player: its sound is not the feed's (muted only by setStartMuted)
            autoPlay.attach("live", view.getVideoView(), new AutoPlayConfig(false, false, true, VideoTracker.PlayerType.FULLSCREEN, null));
            if (autoStart && active) {
                autoPlay.play();
                if (state != null) state.setPhase(LiveVideoState.Phase.PLAYING);
                for (LiveStateListner l : stateListeners) l.onPlay();
            }
        }
        view.hideProgress();
        if (chatPresenter == null) {
            chatPresenter = new ChatPresenter(video, view.chatContract());
            chatPresenter.setStat(stat);
            view.chatContract().setPresenter(chatPresenter);
        }
        if (writePresenter == null) {
            writePresenter = new WritePresenter(video, currentUser(), null, false, null, view.writeContract());
            writePresenter.setLiveStat(stat);
            writePresenter.setChatContract(chatPresenter);
            view.writeContract().setPresenter(writePresenter);
        }
        if (donationPresenter == null) {
            donationPresenter = new DonationPresenter(video, view.donationContract());
            view.donationContract().setPresenter(donationPresenter);
            flyPresenter = new FlyPresenter(currentUser(), view.flyContract());
            view.flyContract().setPresenter(flyPresenter);
            eventsProcessor = EventsProcessor.create().setOwner(owner).setUserProfile(currentUser())
                    .setDonationContract(donationPresenter).setFlyContract(flyPresenter);
            chatPresenter.setEventsProcessor(eventsProcessor);
        }
        if (chatVisible) chatPresenter.start();
        writePresenter.start();
        if (spectatorsPresenter == null) {
            spectatorsPresenter = new SpectatorsPresenter(video, ownerUser(video), ownerGroup(video), video.isLiveStream(), view.spectatorsContract());
            spectatorsPresenter.setLiveStat(stat);
            view.spectatorsContract().setPresenter(spectatorsPresenter);
        }
        if (nowPresenter == null) {
            // a tap on the row of viewers asks for them again at once
            nowPresenter = new NowPresenter(owner, () -> {
                if (heartbeat != null) heartbeat.dispose();
                heartbeat = null;
                startHeartbeat(video);
            }, view.nowContract());
        }
        startHeartbeat(video);
    }

    /** Tells the server the viewer watches, now and every HEARTBEAT_SECONDS, and shows who else does. */
    private void startHeartbeat(VideoFile video) {
        if (heartbeat == null && video.isLiveStream()) {
            heartbeat = Observable.interval(0, HEARTBEAT_SECONDS, TimeUnit.SECONDS)
                    .concatMap(tick -> new VideoLiveHeartbeat(video.ownerId, video.videoId).toObservable().onErrorResumeNext(Observable.empty()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(spectators -> {
                        spectatorsPresenter.onSpectatorsUpdated(spectators);
                        spectatorsPresenter.onTimeUpdated(spectators.time);
                        nowPresenter.setSpectators(spectators);
                    }, error -> heartbeat = null);
        }
    }

    /** The live's owner as the header shows him: a user (the owner's name and photo of the video) ... */
    private UserProfile ownerUser(VideoFile video) {
        if (owner.user != null || video.ownerId < 0) return owner.user;
        UserProfile user = new UserProfile(video.ownerId);
        user.fullName = video.ownerName;
        user.photo = video.ownerPhoto;
        return owner.user = user;
    }

    /** ... or a community. */
    private Group ownerGroup(VideoFile video) {
        if (owner.group != null || video.ownerId > 0) return owner.group;
        Group group = new Group();
        group.id = -video.ownerId;
        group.name = video.ownerName;
        group.photo = video.ownerPhoto;
        return owner.group = group;
    }

    /** The viewer as the chat shows him: the signed-in account's id, name and photo. */
    private static UserProfile currentUser() {
        AuthAccount account = AuthBridge.get().getAccount();
        UserProfile user = new UserProfile(account.getUid());
        user.fullName = account.getName();
        user.photo = account.getPhoto();
        return user;
    }

    /** Asks the server about the live once its stream ended; a live no longer live is over. */
    private void checkLiveEnded() {
        if (endCheck != null || owner == null || (state != null && state.getPhase() == LiveVideoState.Phase.ENDED)) return;
        endCheck = controller.getVideo(owner.ownerId, owner.videoId).subscribe(video -> {
            endCheck = null;
            if (!video.isLiveStream()) {
                owner.video = video;
                finishLive();
                showEnd(video);
            }
        }, error -> endCheck = null);
    }

    /** The end screen over the page, or for the live's owner the live's statistics. */
    private void showEnd(VideoFile video) {
        if (AuthBridge.get().isCurrentUser(video.ownerId)) {
            if (statPresenter == null) {
                statPresenter = new StatPresenter(owner, true, video.viewCount, video.viewCount, video.likesCount, video.actionLink, view.statContract(true));
                statPresenter.start();
            }
            return;
        }
        if (endPresenter == null) {
            endPresenter = new EndPresenter(video, ownerUser(video), ownerGroup(video), view.endContract(true));
            view.endContract(false).setPresenter(endPresenter);
            endPresenter.setLiveStat(stat);
            endPresenter.setCloseProvider(closeProvider);
            endPresenter.setRecommendedDataProvider(recommendedDataProvider);
            endPresenter.setShowRecommended(recommendedDataProvider != null);
            endPresenter.start();
        }
    }

    public VideoAutoPlay getAutoPlay() {
        return autoPlay;
    }

    public ChatPresenter getChatPresenter() {
        return chatPresenter;
    }

    /** What the dialog fades while the screen is dragged: the picture of the live. */
    public VideoTextureView getPlayerController() {
        return view.getVideoView();
    }

    /** The page left the screen: its player goes back to the pool. */
    public void releasePlayer() {
        if (autoPlay != null) {
            autoPlay.pause();
            autoPlay.detach(view.getVideoView());
        }
    }

    @Override
    public void stop() {
        pauseLive();
        if (chatPresenter != null) chatPresenter.stop();
        if (writePresenter != null) writePresenter.stop();
        if (heartbeat != null) {
            heartbeat.dispose();
            heartbeat = null;
        }
    }

    @Override
    public void pause() {
        pauseLive();
    }

    @Override
    public void destroy() {
        if (loading != null) {
            loading.dispose();
            loading = null;
        }
        stop();
        if (chatPresenter != null) chatPresenter.destroy();
        if (writePresenter != null) writePresenter.destroy();
        if (spectatorsPresenter != null) spectatorsPresenter.destroy();
        if (donationPresenter != null) {
            donationPresenter.stop();
            donationPresenter.destroy();
        }
        if (eventsProcessor != null) eventsProcessor.dispose();
        if (flyPresenter != null) flyPresenter.stop();
        if (endCheck != null) {
            endCheck.dispose();
            endCheck = null;
        }
        if (endPresenter != null) endPresenter.stop();
        if (autoPlay != null) autoPlay.removeListener(endListener);
        started = false;
    }

    @Override
    public void pauseLive() {
        if (autoPlay != null && autoPlay.isPlaying()) {
            autoPlay.pause();
            if (state != null) state.setPhase(LiveVideoState.Phase.PAUSED);
            for (LiveStateListner l : stateListeners) l.onPause();
        }
    }

    @Override
    public void stopLive() {
        stop();
        releasePlayer();
    }

    @Override
    public void finishLive() {
        stopLive();
        if (state != null) state.setPhase(LiveVideoState.Phase.ENDED);
    }

    @Override
    public void close() {
        stopLive();
        if (closeProvider != null) closeProvider.closeStream();
    }

    @Override
    public void setOwner(VideoOwner owner) {
        this.owner = owner;
    }

    @Override
    public VideoOwner getOwner() {
        return owner;
    }

    public void setVideoOwner(VideoOwner owner) {
        this.owner = owner;
    }

    public VideoOwner getVideoOwner() {
        return owner;
    }

    @Override
    public void setCloseProvider(LiveCloseProvider closeProvider) {
        this.closeProvider = closeProvider;
    }

    @Override
    public void addStateListener(LiveStateListner listener) {
        if (listener != null) stateListeners.add(listener);
    }

    @Override
    public LiveVideoState getState() {
        return state;
    }

    @Override
    public void setState(LiveVideoState state) {
        this.state = state;
    }

    public void setVideoState(LiveVideoState state) {
        this.state = state;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public LiveStatNew getStat() {
        return stat;
    }

    @Override
    public void setTitle(String title) {
        view.setTitle(title);
    }

    /** Loads the live's statistics again, when they are shown (its owner, after the live). */
    @Override
    public void refreshStats() {
        if (statPresenter != null) statPresenter.loadData();
    }

    @Override
    public void setChatVisible(boolean visible) {
        chatVisible = visible;
        if (visible) view.chatContract().showChat();
        else view.chatContract().hideChat();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible) view.showProgress();
        else view.hideProgress();
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    // A viewer's live has no recording, status line, gifts, donations or audio switch of its own
    // in this build (those panels' views are not in it).
    @Override
    public void setRecording(boolean isRecording) {
    }

    @Override
    public void setViewerCount(int viewerCount) {
        view.spectatorsContract().setCurrentViewers(viewerCount);
    }

    @Override
    public void setStatus(String status) {
    }

    @Override
    public void showControls() {
        view.setVisibilityFaded(true);
    }

    @Override
    public void hideControls() {
        view.setVisibilityFaded(false);
    }

    @Override
    public void setGiftsEnabled(boolean available) {
    }

    @Override
    public void setLikesEnabled(boolean available) {
    }

    @Override
    public void setShareEnabled(boolean available) {
    }

    @Override
    public void setDonationEnabled(boolean available) {
    }

    @Override
    public void setAudioEnabled(boolean available) {
    }

    @Override
    public boolean isAvailable() {
        return owner != null && owner.video != null && owner.video.isLiveStream();
    }

    public void setSwipeMode(boolean swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setLifecycleHandler(LifecycleHandler lifecycleHandler) {
        this.lifecycleHandler = lifecycleHandler;
    }

    public void setRecommendedDataProvider(RecommendedDataProvider provider) {
        this.recommendedDataProvider = provider;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setStartMuted(boolean startMuted) {
        this.startMuted = startMuted;
        if (autoPlay != null) autoPlay.setMuted(startMuted);
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /** An inactive page's live waits: it does not play. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) pauseLive();
    }
}
