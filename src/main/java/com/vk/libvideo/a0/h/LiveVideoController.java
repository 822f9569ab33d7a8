/*
 * A process-wide singleton that wraps each live-screen server request in an Rx Observable. Most
 * methods build one request object and return its toUiObservable; a few map or cast the result,
 * and getCommentsCount uses toObservable instead. Besides requests it holds screen-wide flags:
 * finishing, which is read across threads, and the broadcaster's story and wall choices, both on
 * by default. Methods with no server call answer a constant or do nothing, so callers always get a
 * reply without a request being made.
 */
package com.vk.libvideo.a0.h;

import com.vk.api.groups.GetUsersGroupRequest;
import com.vk.api.video.VideoActionLink;
import com.vk.api.video.VideoAdd;
import com.vk.api.video.VideoCreateComment;
import com.vk.api.video.VideoDelete;
import com.vk.api.video.VideoIsAdded;
import com.vk.api.video.VideoLiveNotificationsBlock;
import com.vk.bridges.AuthBridge;
import com.vtosters.lite.api.newsfeed.NewsfeedAddBan;
import com.vtosters.lite.api.newsfeed.NewsfeedDeleteBan;
import com.vk.api.video.VideoGetById;
import com.vk.api.video.VideoLiveGetRecommended;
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

    /**
     * Created eagerly with the class, so getInstance always returns this one object and every
     * screen shares the flags below.
     */
    private static final LiveVideoController instance = new LiveVideoController();

    /** How many of the latest comments the chat shows when a live opens. */
    public static final int CHAT_HISTORY_COUNT = 20;

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    private volatile boolean finishing;
    /**
     * Both choices start on and keep whatever the last setter gave them for the life of the
     * process, since the instance is never recreated.
     */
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

    /**
     * Puts the live's recording in its owner's story. Stand-in (README "Stand-ins"): the app has no stories
     * (AppStoriesBridge), so there is none to put it in; the answer is that it was not published.
     */
    public Observable<Boolean> publishToStory(int videoId, int ownerId) {
        return Observable.just(false);
    }

    /** The live video with its owner's name and photo (video.get). */
    public Observable<VideoFile> getVideo(int ownerId, int videoId) {
        // The request factory takes the owner id first; the last two arguments are passed as null
        // and 0 unchanged.
        return VideoGetById.Companion.create(ownerId, videoId, null, 0L).toUiObservable();
    }

    /** How many comments the live has (its video's count, video.get); answered off the main thread. */
    public Observable<Integer> getCommentsCount(int videoId, int ownerId) {
        // Parameters come in videoId, ownerId order here, unlike getVideo. The map reads only
        // commentsCount, and callers must switch to the main thread themselves before touching
        // views.
        return VideoGetById.Companion.create(ownerId, videoId, null, 0L).toObservable().map(video -> video.commentsCount);
    }

    /** Whether the user has the video among his own (video.getAlbumsByVideo). */
    public Observable<Boolean> checkVideoAdded(int userId, int videoId, int ownerId) {
        // VideoIsAdded is built with the user, then owner, then video id, an order different from
        // this method's parameters.
        return new VideoIsAdded(userId, ownerId, videoId).toUiObservable();
    }

    /** The users and communities the user hid from his feed. */
    public Observable<GetUsersGroupRequest.Result> getUsersGroup() {
        return new GetUsersGroupRequest().toUiObservable();
    }

    /** Adds the video to the user's videos; answers its new id. */
    public Observable<Integer> addVideo(int videoId, int ownerId, String ref) {
        return new VideoAdd(ownerId, videoId, ref, null).toUiObservable();
    }

    /** Takes the video out of the user's videos. */
    public Observable<Boolean> removeVideo(int videoId, int ownerId) {
        // The removal is made for the signed-in user, whose id AuthBridge supplies at call time
        // rather than the caller.
        return new VideoDelete(ownerId, videoId, AuthBridge.get().getUserId()).toUiObservable();
    }

    /** The video's action link set (by its owner), removed, or a tap on it counted. */
    public Observable<Boolean> setActionLink(int ownerId, int videoId, String url) {
        // One request class serves all three action-link calls; only the method name differs, and
        // url is sent only when setting the link.
        return new VideoActionLink("video.setActionLink", ownerId, videoId, url).toUiObservable();
    }

    public Observable<Boolean> deleteActionLink(int ownerId, int videoId) {
        return new VideoActionLink("video.deleteActionLink", ownerId, videoId, null).toUiObservable();
    }

    public Observable<Boolean> trackActionLinkClick(int ownerId, int videoId) {
        return new VideoActionLink("video.actionLinkClick", ownerId, videoId, null).toUiObservable();
    }

    /** No more (or again) word of the owner's lives. */
    public Observable<Boolean> setNotificationsBlocked(int ownerId, boolean block) {
        // True asks to block the owner's notifications, false to lift the block.
        return new VideoLiveNotificationsBlock(ownerId, block).toUiObservable();
    }

    /** The owner's posts leave the user's feed, for good. */
    public Observable<Boolean> hideOwner(int ownerId) {
        // The two strings go to NewsfeedAddBan as they stand; unhideOwner undoes this by sending
        // only the owner id.
        return new NewsfeedAddBan(ownerId, "always", "live").toUiObservable();
    }

    /** The owner's posts come back to the user's feed. */
    public Observable<Boolean> unhideOwner(int ownerId) {
        return new NewsfeedDeleteBan(ownerId).toUiObservable();
    }

    /** The chat's latest comments, oldest first. */
    public Observable<List<LiveEventModel>> getComments(int ownerId, int videoId) {
        // At most CHAT_HISTORY_COUNT (20) comments are requested; the map only casts the result
        // list, with no copying or filtering.
        return new VideoGetComments(ownerId, videoId, CHAT_HISTORY_COUNT).toUiObservable().map(list -> (List<LiveEventModel>) list);
    }

    /**
     * Sends a comment and answers its id. A private comment goes to the streamer's own screen,
     * which (the broadcast side) this build does not hold: it is refused.
     */
    public Observable<Integer> sendComment(int ownerId, int videoId, String text, boolean isPrivate, boolean fromGroup) {
        // The check runs before any request is built, so a private comment never reaches the
        // server and the subscriber gets UnsupportedOperationException through onError.
        if (isPrivate) {
            return Observable.error(new UnsupportedOperationException("private comments are the broadcaster's"));
        }
        return new VideoCreateComment(ownerId, videoId, text, fromGroup).toUiObservable();
    }

    /** Likes the live (likes.add of type video); answers whether it is liked. */
    public Observable<Boolean> sendLike(int ownerId, int videoId) {
        // Whatever WallLike answers is replaced by true, so this observable either emits true or
        // fails; it never emits false.
        return new WallLike(true, ownerId, videoId, false, 2, null, null).toUiObservable().map(r -> true);
    }

    /** A reaction is sent as a like of the live: the server knows no other kind here. */
    public Observable<Boolean> sendReaction(int ownerId, int videoId, int type) {
        // type is ignored; every reaction value produces the same like request.
        return sendLike(ownerId, videoId);
    }

    /** The red dot marks unseen gifts; the build holds no gifts catalogue, so there is none to mark. */
    public boolean shouldShowRedDot() {
        return false;
    }

    /** Other lives to swipe to, the lives going on that the server recommends (video.liveGetRecommended). */
    public Observable<List<VideoOwner>> getRecommended(String query, String lat, String lon, JSONObject params) {
        // Query, coordinates and params go to the request unchanged; the result list is only cast
        // to List<VideoOwner>.
        return new VideoLiveGetRecommended(query, lat, lon, params).toUiObservable().map(list -> (List<VideoOwner>) list);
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
