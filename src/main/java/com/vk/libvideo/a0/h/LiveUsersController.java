/*
 * Turns the user, friend, ban and community requests a live video screen needs into Observables,
 * and decides which follow, join and moderation actions to offer. Each request method builds a new
 * API request object and returns its toUiObservable stream, and the profile lookups narrow a
 * one-item list to a single value. The predicates read only the given profile or group and the
 * current account through AuthBridge. The controller keeps no state besides its one shared
 * instance, so its methods can be called in any order.
 */
package com.vk.libvideo.a0.h;

import com.vk.api.account.AccountBan;
import com.vk.api.friends.FriendsAdd;
import com.vk.api.friends.FriendsDelete;
import com.vk.api.groups.GroupsBanUser;
import com.vk.api.groups.GroupsGetById;
import com.vk.api.groups.GroupsJoin;
import com.vk.api.groups.GroupsLeave;
import com.vk.api.users.UsersGet;
import com.vk.bridges.AuthBridge;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class LiveUsersController {

    /**
     * Volatile so that a thread reading a non-null value in getInstance also sees the finished
     * constructor's writes, which double-checked locking needs.
     */
    private static volatile LiveUsersController instance;

    /**
     * The first check skips the lock once the instance exists; the second check, under the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static LiveUsersController getInstance() {
        if (instance == null) {
            synchronized (LiveUsersController.class) {
                if (instance == null) {
                    instance = new LiveUsersController();
                }
            }
        }
        return instance;
    }

    private LiveUsersController() {
    }

    /**
     * Asks for one id, so the response list is expected to hold that single profile.
     */
    public Observable<UserProfile> getUserProfile(int userId) {
        return new UsersGet(new int[]{userId},
                    new String[]{
                            "first_name", "verified", "trending", "last_name", "trending", "trending",
                            "photo_50", "photo_100", "photo_200", "name", "friend_status",
                            "photo_medium_rec", "photo_rec", "is_friend", "sex", "domain"
                    })
                    .toUiObservable()
                    .flatMap(new Function<List<? extends UserProfile>, ObservableSource<UserProfile>>() {
                        @Override
                        public ObservableSource<UserProfile> apply(List<? extends UserProfile> userProfiles) throws Exception {
                            // If the list comes back empty, get(0) throws
                            // IndexOutOfBoundsException, and RxJava turns an exception thrown
                            // inside flatMap into an onError on the returned stream.
                            return Observable.just(userProfiles.get(0));
                        }
                    });
    }

    /**
     * Unlike getUserProfile, this asks for the request-related, blacklist and live-notification
     * fields, and it also fails through onError on an empty list.
     */
    public Observable<UserProfile> getUserProfileShort(int userId) {
        return new UsersGet(new int[]{userId}, new String[] {"can_send_friend_request,sex,first_name", "last_name",
									"photo_50", "photo_100", "photo_200", "name",
									"friend_status", "is_video_live_notifications_blocked",
									"blacklisted", "blacklisted_by_me"}).toUiObservable()
                .flatMap(new Function<List<? extends UserProfile>, ObservableSource<UserProfile>>() {
                    @Override
                    public ObservableSource<UserProfile> apply(List<? extends UserProfile> userProfiles) throws Exception {
                        return Observable.just(userProfiles.get(0));
                    }
                });
    }

    /**
     * banUser and unbanUser send the same request and differ only in the boolean flag.
     */
    public Observable<Boolean> banUser(int userId) {
        return new AccountBan(userId, true).toUiObservable();
    }

    public Observable<Boolean> unbanUser(int userId) {
        return new AccountBan(userId, false).toUiObservable();
    }

    public Observable<Integer> addFriend(int userId) {
        return new FriendsAdd(userId, null).toUiObservable();
    }

    public Observable<Integer> addFriend(UserProfile profile, VideoFile videoFile) {
        // Passes the video's owner id and video id with the request, so this overload needs a
        // non-null profile and a non-null videoFile.
        return new FriendsAdd(profile.uid, null, 1, videoFile.ownerId, videoFile.videoId).toUiObservable();
    }

    /**
     * Rejects friendStatus 3 and 1 and the signed-in user's own profile; the profile must not be
     * null, and canAdd(UserProfile) adds that check.
     */
    public boolean canAddFriend(UserProfile profile) {
        return profile.friendStatus != 3 && profile.friendStatus != 1 && !AuthBridge.get().isCurrentUser(profile.uid);
    }

    /** The end screen offers to follow the live's owner: a user who may be asked to be a friend ... */
    public boolean canAdd(UserProfile profile) {
        return profile != null && canAddFriend(profile);
    }

    /** ... or a community the user is not in (memberStatus 0) and does not run. */
    public boolean canAdd(Group group) {
        return group != null && group.memberStatus == 0 && !group.isAdmin;
    }

    /** Who may moderate a live's chat: its owner himself ... */
    public boolean canModerate(UserProfile profile) {
        return profile != null && AuthBridge.get().isCurrentUser(profile.uid);
    }

    /** ... or an admin of the community that owns it. */
    public boolean canModerate(Group group) {
        return group != null && group.isAdmin;
    }

    public Observable<Integer> removeFriend(int userId) {
        return new FriendsDelete(userId).toUiObservable();
    }

    /**
     * Same request as removeFriend(int) but takes the id from profile.uid, so a null profile
     * throws before any request is built.
     */
    public Observable<Integer> removeFriend(UserProfile profile) {
        return new FriendsDelete(profile.uid).toUiObservable();
    }

    /**
     * Asks for membership, ban and messaging fields, while getGroupById sends the request with no
     * field list.
     */
    public Observable<Group> getGroup(int groupId) {
        return new GroupsGetById(groupId,
                                         new String[]{
                                                 "can_upload_story",
                                                 "members_count",
                                                 "verified",
                                                 "trending",
                                                 "is_closed",
                                                 "start_date",
                                                 "can_message",
                                                 "is_messages_blocked",
                                                 "member_status",
                                                 "ban_info"
                                         })
                .toUiObservable();
    }

    public Observable<Group> getGroupById(int groupId) {
        return new GroupsGetById(groupId).toUiObservable();
    }

    public Observable<Boolean> joinGroup(int groupId) {
        return new GroupsJoin(groupId, false, null).toUiObservable();
    }

    public Observable<Boolean> joinGroup(Group profile, VideoFile videoFile) {
        // Like joinGroup(int), but also sends the video's owner id and video id.
        return new GroupsJoin(profile.id, false, null, videoFile.ownerId, videoFile.videoId).toUiObservable();
    }

    // Joining is offered unless the member status is 1, 4 or 3.
    public boolean canJoin(Group profile) {
        return !(profile.memberStatus == 1 || profile.memberStatus == 4 || profile.memberStatus == 3);
    }

    public Observable<Boolean> leaveGroup(int groupId) {
        return new GroupsLeave(groupId).toUiObservable();
    }

    /**
     * Same request as leaveGroup(int) but takes the id from profile.id.
     */
    public Observable<Boolean> leaveGroup(Group profile) {
        return new GroupsLeave(profile.id).toUiObservable();
    }

    public Observable<Boolean> banGroupUser(int groupId, int user) {
        // banGroupUser and unbanGroupUser pass the same arguments except the third, which is true
        // to ban and false to unban.
        return new GroupsBanUser(groupId, user, true, -1, 0, "", false).toUiObservable();
    }

    public Observable<Boolean> unbanGroupUser(int groupId, int user) {
        return new GroupsBanUser(groupId, user, false, -1, 0, "", false).toUiObservable();
    }
}
