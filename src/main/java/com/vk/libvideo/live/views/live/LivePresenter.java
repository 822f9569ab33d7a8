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
import com.vk.libvideo.a0.i.f.FlyPresenter;
import com.vk.libvideo.a0.i.g.NowPresenter;
import com.vk.libvideo.autoplay.AutoPlayConfig;
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder;
import com.vk.libvideo.autoplay.VideoAutoPlay;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.libvideo.live.views.chat.ChatPresenter;
import com.vk.libvideo.live.views.recommended.RecommendedDataProvider;
import com.vk.libvideo.live.views.spectators.SpectatorsPresenter;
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
 * page that leaves the screen lets its player go (releasePlayer).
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

    public LivePresenter(LiveView view) {
        this.view = view;
    }

    /** Loads the live when the page knows only its ids; a loaded live is bound at once. */
    public void prepare() {
        if (owner.video != null) {
            bind(owner.video);
            return;
        }
        if (loading != null) return;
        view.showProgress();
        loading = controller.getVideo(owner.ownerId, owner.videoId).subscribe(video -> {
            loading = null;
            owner.video = video;
            bind(video);
            if (started) startLive();
        }, error -> {
            loading = null;
            if (state != null) state.setPhase(LiveVideoState.Phase.ERROR);
            view.showError(view.getContext().getString(R.string.live_general_error_description));
        });
    }

    private void bind(VideoFile video) {
        view.setTitle(video.title);
        if (stat == null) stat = new LiveStatNew(video.ownerId, video.videoId);
        if (autoPlay == null) {
            autoPlay = AutoPlayInstanceHolder.Companion.getInstance().obtainAutoPlay(video);
            autoPlay.setMuted(startMuted);
        }
    }

    @Override
    public void start() {
        started = true;
        if (owner.video != null) startLive();
        else prepare();
    }

    /** Plays the live (when it starts by itself) and starts its chat and write bar. */
    @Override
    public void startLive() {
        VideoFile video = owner.video;
        bind(video);
        view.hideError();
        if (!video.isLiveStream()) {
            if (state != null) state.setPhase(LiveVideoState.Phase.ENDED);
            view.showError(view.getContext().getString(R.string.video_err_live_not_ready));
        } else {
            autoPlay.attach("live", view.getVideoView(), AutoPlayConfig.DEFAULT);
            if (autoStart) {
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
                    .concatMap(tick -> new VideoLiveHeartbeat(video.ownerId, video.videoId).toObservable())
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

    /** The live's statistics panel is not in this build: there is nothing to refresh. */
    @Override
    public void refreshStats() {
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
