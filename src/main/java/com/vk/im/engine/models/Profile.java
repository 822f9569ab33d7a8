/*
 * Describes a conversation participant with an id. It covers names in grammatical cases, photos,
 * member type and id, sex, online info, and flags such as blocked, deactivated and callable.
 * DefaultImpls holds static fallback bodies that take the profile as receiver. Most return fixed
 * values such as empty strings, false or UNKNOWN. getNameInCase, getFullNameInCase and
 * getDisplayName reuse name(), and getSortKey derives a dialog id from the member type and id.
 * Defaults holds one empty ImageList shared by the getImages fallback.
 */
package com.vk.im.engine.models;

import androidx.annotation.NonNull;

import com.vk.dto.user.OnlineInfo;
import com.vk.dto.user.VisibleStatus;
import com.vk.im.engine.models.users.UserNameCase;
import com.vk.im.engine.models.users.UserSex;
import com.vk.im.engine.utils.ImDialogsUtils;

public interface Profile extends WithId {

    /**
     * Shared Defaults singleton; DefaultImpls.getImages reads the empty image list through it.
     */
    Profile.Defaults DEFAULTS = Profile.Defaults.INSTANCE;

    @NonNull
    String name();

    boolean isBlocked();

    @NonNull
    String getPhotoUrl();

    @NonNull
    MemberType getMemberType();

    int getSortKey();

    @NonNull
    String getDisplayName();

    boolean isCallable();

    @NonNull
    String getPhotoSmall();

    @NonNull
    UserSex getSex();

    boolean isDeactivated();

    @NonNull
    OnlineInfo getOnlineInfo();

    int getMemberId();

    @NonNull
    ImageList getImages();

    @NonNull
    String getNameInCase(@NonNull UserNameCase nameCase);

    @NonNull
    String getFullNameInCase(@NonNull UserNameCase nameCase);

    @NonNull
    String getShortNameInCase(@NonNull UserNameCase nameCase);

    final class Defaults {

        static final Profile.Defaults INSTANCE = new Profile.Defaults();
        /**
         * Created once and returned by every fallback getImages call, so all profiles using the
         * fallback share this one ImageList.
         */
        private static final ImageList emptyImages = new ImageList();

        private Defaults() {
        }

        public final ImageList getEmptyImages() {
            return emptyImages;
        }
    }

    @SuppressWarnings("WeakerAccess")
    final class DefaultImpls {
        @NonNull
        public static ImageList getImages(Profile receiver) {
            return DEFAULTS.getEmptyImages();
        }

        @NonNull
        public static String getNameInCase(Profile receiver, UserNameCase nameCase) {
            // Ignores nameCase: every case yields the plain name(), and getFullNameInCase and
            // getDisplayName fall back the same way.
            return receiver.name();
        }

        @NonNull
        public static String getShortNameInCase(Profile receiver, UserNameCase nameCase) {
            // Short names fall back to an empty string, unlike the other name fallbacks, which
            // return name().
            return "";
        }

        public static boolean isBlocked(Profile receiver) {
            return false;
        }

        public static int getSortKey(Profile receiver) {
            // Calls back into the receiver's getMemberType and getMemberId, so overriding either
            // changes the sort key that ImDialogsUtils.memberIdToDialogId computes.
            return ImDialogsUtils.memberIdToDialogId(receiver.getMemberType(), receiver.getMemberId());
        }

        @NonNull
        public static String getFullNameInCase(Profile receiver, UserNameCase nameCase) {
            return receiver.name();
        }

        @NonNull
        public static String getPhotoUrl(Profile receiver) {
            return "";
        }

        public static boolean isHidden(Profile receiver) {
            // No Profile method declares isHidden; this fallback simply delegates to
            // WithId.WithIdUtil.hasZeroId.
            return WithId.WithIdUtil.hasZeroId(receiver);
        }

        @NonNull
        public static MemberType getMemberType(Profile receiver) {
            return MemberType.UNKNOWN;
        }

        @NonNull
        public static String getPhotoSmall(Profile receiver) {
            return "";
        }

        @NonNull
        public static String getDisplayName(Profile receiver) {
            return receiver.name();
        }

        @NonNull
        public static OnlineInfo getOnlineInfo(Profile receiver) {
            // Online info falls back to VisibleStatus.DEFAULT.
            return VisibleStatus.DEFAULT;
        }

        public static boolean isDeactivated(Profile receiver) {
            return false;
        }

        @NonNull
        public static UserSex getSex(Profile receiver) {
            return UserSex.UNKNOWN;
        }

        public static boolean isCallable(Profile receiver) {
            return false;
        }
    }
}
