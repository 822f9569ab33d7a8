package com.vk.libvideo.a0.h;

import com.vk.api.video.VideoCreateComment;
import com.vk.api.video.VideoGetById;
import com.vk.api.video.VideoGetComments;
import com.vk.dto.common.VideoFile;
import com.vk.dto.live.LiveEventModel;
import com.vk.dto.video.VideoOwner;
import com.vtosters.lite.api.wall.WallLike;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

/**
 * The live screens' requests: the live video, its chat (video.getComments / video.createComment)
 * and likes, each answered on the main thread.
 */
public class LiveVideoController {

    private static final LiveVideoController instance = new LiveVideoController();

    /** How many of the latest comments the chat shows when a live opens. */
    public static final int CHAT_HISTORY_COUNT = 20;

    private volatile boolean finishing;
    private boolean storyEnabled = true;
    private boolean wallEnabled = true;

    public static LiveVideoController getInstance() {
        return instance;
    }

    /** Set when the live screen closes, so a live that ends then is not reported as ended to the viewer. */
    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public boolean isFinishing() {
        return finishing;
    }

    /** The broadcaster's choice, kept for his next live: its recording stays in his story. */
    public boolean isStoryEnabled() {
        return storyEnabled;
    }

    public void setStoryEnabled(boolean storyEnabled) {
        this.storyEnabled = storyEnabled;
    }

    /** The broadcaster's choice, kept for his next live: its recording stays on his wall. */
    public boolean isWallEnabled() {
        return wallEnabled;
    }

    public void setWallEnabled(boolean wallEnabled) {
        this.wallEnabled = wallEnabled;
    }

    /** The live video with its owner's name and photo (video.get). */
    public Observable<VideoFile> getVideo(int ownerId, int videoId) {
        return VideoGetById.Companion.create(ownerId, videoId, null, 0L).toUiObservable();
    }

    /** The chat's latest comments, oldest first. */
    public Observable<List<LiveEventModel>> getComments(int ownerId, int videoId) {
        return new VideoGetComments(ownerId, videoId, CHAT_HISTORY_COUNT).toUiObservable().map(list -> (List<LiveEventModel>) list);
    }

    /**
     * Sends a comment and answers its id. A private comment goes to the streamer's own screen,
     * which (the broadcast side) this build does not hold: it is refused.
     */
    public Observable<Integer> sendComment(int ownerId, int videoId, String text, boolean isPrivate, boolean fromGroup) {
        if (isPrivate) {
            return Observable.error(new UnsupportedOperationException("private comments are the broadcaster's"));
        }
        return new VideoCreateComment(ownerId, videoId, text, fromGroup).toUiObservable();
    }

    /** Likes the live (likes.add of type video); answers whether it is liked. */
    public Observable<Boolean> sendLike(int ownerId, int videoId) {
        return new WallLike(true, ownerId, videoId, false, 2, null, null).toUiObservable().map(r -> true);
    }

    /** A reaction is sent as a like of the live: the server knows no other kind here. */
    public Observable<Boolean> sendReaction(int ownerId, int videoId, int type) {
        return sendLike(ownerId, videoId);
    }

    /** The red dot marks unseen gifts; the build holds no gifts catalogue, so there is none to mark. */
    public boolean shouldShowRedDot() {
        return false;
    }

    /**
     * Other lives to swipe to. The build has no request of recommended lives (the live carousel is
     * not in it, and the screen opens with recommendations off), so there are none.
     */
    public Observable<List<VideoOwner>> getRecommended(String query, String lat, String lon, JSONObject params) {
        return Observable.just(Collections.<VideoOwner>emptyList());
    }

    /** The recommended list changed while shown; nothing else follows it here. */
    public void onRecommendedUpdated() {
    }

    /** The lives of the screen were paused (the activity stopped). */
    public void pause() {
    }

    /** The lives of the screen go on at the given time. */
    public void resume(long time) {
    }
}
