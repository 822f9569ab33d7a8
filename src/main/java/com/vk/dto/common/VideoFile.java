/*
 * Holds one video as the API returns it: stream addresses, counters, permission flags and live
 * state. The JSON constructor fills the fields from the API object. serializeTo and readFrom carry
 * them through a Serializer stream in one fixed order, strings and ints first and the booleans
 * last through flags(); CREATOR builds an empty instance and calls readFrom. Identity is the pair
 * of owner and video id, and equals, hashCode, uniqueKey and toString use that pair alone.
 * Predicates such as isLive, isAutoPlayable and preferHls turn the stored addresses and liveFlag
 * into playback choices.
 */
package com.vk.dto.common;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video kept on the server (the API's video object): who owns it, where its streams are, what
 * the viewer may do with it and how it was received (likes, reposts, added to the viewer's videos).
 */
public class VideoFile extends Serializer.StreamParcelableAdapter {

    public int ownerId;
    public int videoId;
    /**
     * vid and id carry the same number as videoId; the id constructor and readFrom set all three
     * together.
     */
    public int vid;
    public int id;
    public int authorId;
    public String title;
    public String description;
    public int duration;
    public int date;
    public int viewCount;
    public int width;
    public int height;
    public String platform;
    public String type;
    public String accessKey;
    public String trackCode;
    /**
     * The JSON constructor leaves this null, but it is still written and read by the serializer.
     */
    public String sessionKey;
    /** The page the video plays on (the player address). */
    public String url;
    public String url240;
    public String url360;
    public String url480;
    public String url720;
    public String url1080;
    public String url1440;
    public String url2160;
    public String hlsUrl;
    public String dashUrl;
    public String externalUrl;
    /**
     * The JSON constructor copies externalUrl here; the two are serialized separately, so each
     * keeps its own value through a round trip.
     */
    public String urlExternal;
    public String streamUrl;
    public String localPath;
    /** The server's parameters of this video's playback, handed on to the player's statistics. */
    public String playbackParams;
    /** Its pictures; without any, an image with no sizes (the screens ask it for a size unchecked). */
    public Image image = Image.EMPTY;
    /** The button over the video (a link, a profile, a poll...), or null. */
    public com.vk.dto.actionlinks.ActionLink actionLink;
    public int likesCount;
    public int repostsCount;
    public int commentsCount;
    public boolean liked;
    public boolean reposted;
    public boolean added;
    public boolean canAdd;
    public boolean canEdit;
    public boolean canComment;
    public boolean commentsAllowed;
    public boolean canSubscribe;
    public boolean ownerSubscribed;
    public boolean isFullSubscribed;
    public boolean ownerActionsEnabled;
    public String ownerName;
    public String ownerPhoto;
    /**
     * Starts with every mark false; neither the JSON constructor nor serializeTo touches it, so a
     * copy read back has these defaults.
     */
    public com.vk.dto.common.VerifyInfo verifyInfo = new com.vk.dto.common.VerifyInfo();
    public boolean isHd;
    public boolean isEmbeddable;
    public boolean isConverting;
    public boolean isProcessing;
    public boolean isLocal;
    public boolean contentRestricted;
    public String restrictionMessage;
    /** Live state: 0 a recorded video, 1 live now, 2 upcoming, 3 a premiere. */
    public int liveFlag;
    public int liveTime;
    public boolean liveVideoAvailable;
    /**
     * Null unless the JSON has album_ids; serializeTo does not write it, so a copy read back has
     * null.
     */
    @Nullable
    public List<Integer> albumIds;
    private boolean baseQualityOnly;
    /**
     * Set whenever an instance is built, CREATOR included, so a copy read back from a stream
     * carries the time of that read, not the original's time.
     */
    private final long loadTime = SystemClock.elapsedRealtime();

    public VideoFile() {
    }

    /**
     * Sets vid and id to videoId too, so all three names agree.
     */
    public VideoFile(int ownerId, int videoId) {
        this.ownerId = ownerId;
        this.videoId = videoId;
        this.vid = videoId;
        this.id = videoId;
    }

    /** Reads the API's video object. */
    public VideoFile(JSONObject json) {
        // Keys missing from the JSON give 0, false, empty strings or the fallbacks shown; fields
        // under a missing nested object, such as files or likes, keep their defaults.
        this(json.optInt("owner_id"), json.optInt("id"));
        authorId = json.optInt("user_id");
        title = json.optString("title");
        description = json.optString("description");
        duration = json.optInt("duration");
        date = json.optInt("date");
        viewCount = json.optInt("views");
        width = json.optInt("width");
        height = json.optInt("height");
        platform = json.optString("platform", null);
        // An absent type becomes "video" instead of null.
        type = json.optString("type", "video");
        accessKey = json.optString("access_key", null);
        trackCode = json.optString("track_code", null);
        actionLink = com.vk.dto.actionlinks.ActionLink.parse(json.optJSONObject("action_link"));
        playbackParams = json.optString("playback_params", null);
        url = json.optString("player", null);
        JSONObject files = json.optJSONObject("files");
        if (files != null) {
            url240 = files.optString("mp4_240", null);
            url360 = files.optString("mp4_360", null);
            url480 = files.optString("mp4_480", null);
            url720 = files.optString("mp4_720", null);
            url1080 = files.optString("mp4_1080", null);
            url1440 = files.optString("mp4_1440", null);
            url2160 = files.optString("mp4_2160", null);
            hlsUrl = files.optString("hls", null);
            dashUrl = files.optString("dash", null);
            externalUrl = files.optString("external", null);
            urlExternal = externalUrl;
            // hls_live is preferred over live; with neither key, streamUrl is null.
            streamUrl = files.optString("hls_live", files.optString("live", null));
        }
        JSONArray images = json.optJSONArray("image");
        // Without an image array, image stays the shared EMPTY instance, so it is not null.
        if (images != null) image = new Image(images, null);
        JSONObject likes = json.optJSONObject("likes");
        if (likes != null) {
            likesCount = likes.optInt("count");
            liked = likes.optInt("user_likes") == 1;
        }
        JSONObject reposts = json.optJSONObject("reposts");
        if (reposts != null) {
            repostsCount = reposts.optInt("count");
            reposted = reposts.optInt("user_reposted") == 1;
        }
        commentsCount = json.optInt("comments");
        added = json.optInt("added") == 1;
        canAdd = json.optInt("can_add") == 1;
        canEdit = json.optInt("can_edit") == 1;
        canComment = json.optInt("can_comment") == 1;
        // commentsAllowed mirrors canComment here, and isFullSubscribed below mirrors
        // ownerSubscribed; both are serialized as separate flags.
        commentsAllowed = canComment;
        canSubscribe = json.optInt("can_subscribe") == 1;
        ownerSubscribed = json.optInt("is_subscribed") == 1;
        isFullSubscribed = ownerSubscribed;
        // A missing key counts as 1, so owner actions are on by default; can_embed and
        // live_video_available below work the same way.
        ownerActionsEnabled = json.optInt("owner_actions_enabled", 1) == 1;
        ownerName = json.optString("owner_name", null);
        ownerPhoto = json.optString("owner_photo", null);
        // An mp4_720 address marks the video HD even when is_hd is 0 or absent.
        isHd = json.optInt("is_hd") == 1 || !TextUtils.isEmpty(url720);
        isEmbeddable = json.optInt("can_embed", 1) == 1;
        isConverting = json.optInt("converting") == 1;
        isProcessing = json.optInt("processing") == 1;
        // Only the presence of the key is checked, so content_restricted with the value 0 still
        // marks the video restricted.
        contentRestricted = json.has("content_restricted");
        restrictionMessage = json.optString("content_restricted_message", null);
        // The order of the checks settles overlaps: JSON with upcoming and live both 1 gives
        // liveFlag 2, and JSON with none of the three keys leaves it 0.
        if (json.optInt("upcoming") == 1) liveFlag = 2;
        else if (json.optInt("is_premiere") == 1) liveFlag = 3;
        else if (json.optInt("live") == 1) liveFlag = 1;
        liveTime = json.optInt("live_start_time");
        liveVideoAvailable = json.optInt("live_video_available", 1) == 1;
        baseQualityOnly = json.optInt("base_quality_only") == 1;
        JSONArray albums = json.optJSONArray("album_ids");
        if (albums != null) {
            albumIds = new ArrayList<>();
            for (int i = 0; i < albums.length(); i++) albumIds.add(albums.optInt(i));
        }
    }

    public boolean isLive() {
        // Counts upcoming broadcasts (2) as live, but not premieres (3).
        return liveFlag == 1 || liveFlag == 2;
    }

    /**
     * Only a broadcast that is on air now; upcoming ones are excluded.
     */
    public boolean isLiveStream() {
        return liveFlag == 1;
    }

    public boolean isUpcoming() {
        return liveFlag == 2;
    }

    public boolean isPremiere() {
        return liveFlag == 3;
    }

    public boolean isExternal() {
        // True for any non-empty externalUrl, which the JSON constructor fills from
        // files.external.
        return !TextUtils.isEmpty(externalUrl);
    }

    public boolean isSubscribed() {
        return ownerSubscribed;
    }

    /** Plays in a list only when it has a stream of its own (not a link to another site) and is not restricted. */
    public boolean isAutoPlayable() {
        // An external video is never autoplayable; a non-restricted video with only url360 is, and
        // so is one with only dashUrl, through hasAutoQuality.
        return !isExternal() && !contentRestricted && (hasAutoQuality() || !TextUtils.isEmpty(url240)
                || !TextUtils.isEmpty(url360) || !TextUtils.isEmpty(url480) || !TextUtils.isEmpty(url720)
                || !TextUtils.isEmpty(url1080) || !TextUtils.isEmpty(url1440) || !TextUtils.isEmpty(url2160));
    }

    public boolean hasAutoQuality() {
        // True when either adaptive address, HLS or DASH, is non-empty.
        return !TextUtils.isEmpty(hlsUrl) || !TextUtils.isEmpty(dashUrl);
    }

    /** HLS is preferred for live streams, and for files that have no progressive stream. */
    public boolean preferHls() {
        // For a recorded video to prefer HLS, all of 240p to 1080p must be empty; 1440p and 2160p
        // are not checked, so a recorded video with only url2160 and an HLS address prefers HLS.
        return !TextUtils.isEmpty(hlsUrl) && (isLive() || TextUtils.isEmpty(url240) && TextUtils.isEmpty(url360)
                && TextUtils.isEmpty(url480) && TextUtils.isEmpty(url720) && TextUtils.isEmpty(url1080));
    }

    public boolean isBaseQualityOnly() {
        return baseQualityOnly;
    }

    /** The progressive stream by quality code (2 is 240p ... 8 is 2160p), as VideoFileController lists them. */
    public String getUrlQuality2() { return url240; }
    public String getUrlQuality3() { return url360; }
    public String getUrlQuality4() { return url480; }
    public String getUrlQuality5() { return url720; }
    public String getUrlQuality6() { return url1080; }
    public String getUrlQuality7() { return url1440; }
    public String getUrlQuality8() { return url2160; }

    public void updateLiked(boolean liked) {
        // Changes only the flag; likesCount is left as it is.
        this.liked = liked;
    }

    public void updateReposted(boolean reposted) {
        this.reposted = reposted;
    }

    /** When this copy was read, on the elapsed-realtime clock. */
    public long getLoadTime() {
        return loadTime;
    }

    /** One key per video: owner and id. */
    public String uniqueKey() {
        // Owner -20 and video 7 give "-20_7"; getUniqueKey returns the same string.
        return ownerId + "_" + videoId;
    }

    public String getUniqueKey() {
        return uniqueKey();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFile)) return false;
        VideoFile other = (VideoFile) o;
        // Only owner and video id count, so two copies with different counters or flags are equal;
        // hashCode uses the same pair.
        return ownerId == other.ownerId && videoId == other.videoId;
    }

    @Override
    public int hashCode() {
        // Owner 2 and video 5 give 31 * 2 + 5 = 67.
        return 31 * ownerId + videoId;
    }

    @Override
    public String toString() {
        return "VideoFile(" + uniqueKey() + ")";
    }

    @Override
    public void serializeTo(Serializer s) {
        // The write order is the stream's format: readFrom reads the same fields in the same
        // order, so any field added or moved here must change there in the same place.
        s.writeInt(ownerId);
        s.writeInt(videoId);
        s.writeInt(authorId);
        s.writeString(title);
        s.writeString(description);
        s.writeInt(duration);
        s.writeInt(date);
        s.writeInt(viewCount);
        s.writeInt(width);
        s.writeInt(height);
        s.writeString(platform);
        s.writeString(type);
        s.writeString(accessKey);
        s.writeString(trackCode);
        s.writeString(sessionKey);
        s.writeString(url);
        s.writeString(url240);
        s.writeString(url360);
        s.writeString(url480);
        s.writeString(url720);
        s.writeString(url1080);
        s.writeString(url1440);
        s.writeString(url2160);
        s.writeString(hlsUrl);
        s.writeString(dashUrl);
        s.writeString(externalUrl);
        s.writeString(urlExternal);
        s.writeString(streamUrl);
        s.writeString(localPath);
        s.writeString(playbackParams);
        // The Image writes its own list of sizes inside this stream.
        s.writeStreamParcelable(image);
        s.writeInt(likesCount);
        s.writeInt(repostsCount);
        s.writeInt(commentsCount);
        s.writeInt(liveFlag);
        s.writeInt(liveTime);
        s.writeString(ownerName);
        s.writeString(ownerPhoto);
        s.writeString(restrictionMessage);
        // The booleans go last, one per entry of flags(), in array order.
        boolean[] flags = flags();
        for (boolean flag : flags) s.writeBoolean(flag);
    }

    /**
     * Each flag's position in the array is its place in the stream, liked first and
     * baseQualityOnly nineteenth and last; readFrom assigns them in this order.
     */
    private boolean[] flags() {
        return new boolean[]{liked, reposted, added, canAdd, canEdit, canComment, commentsAllowed, canSubscribe,
                ownerSubscribed, isFullSubscribed, ownerActionsEnabled, isHd, isEmbeddable, isConverting, isProcessing,
                isLocal, contentRestricted, liveVideoAvailable, baseQualityOnly};
    }

    /** Reads what serializeTo wrote, in the same order; subclasses read their own fields after it. */
    protected void readFrom(Serializer s) {
        ownerId = s.readInt();
        videoId = s.readInt();
        // vid and id are not in the stream; they are rebuilt from videoId.
        vid = videoId;
        id = videoId;
        authorId = s.readInt();
        title = s.readString();
        description = s.readString();
        duration = s.readInt();
        date = s.readInt();
        viewCount = s.readInt();
        width = s.readInt();
        height = s.readInt();
        platform = s.readString();
        type = s.readString();
        accessKey = s.readString();
        trackCode = s.readString();
        sessionKey = s.readString();
        url = s.readString();
        url240 = s.readString();
        url360 = s.readString();
        url480 = s.readString();
        url720 = s.readString();
        url1080 = s.readString();
        url1440 = s.readString();
        url2160 = s.readString();
        hlsUrl = s.readString();
        dashUrl = s.readString();
        externalUrl = s.readString();
        urlExternal = s.readString();
        streamUrl = s.readString();
        localPath = s.readString();
        playbackParams = s.readString();
        image = s.readStreamParcelable(Image.class.getClassLoader());
        likesCount = s.readInt();
        repostsCount = s.readInt();
        commentsCount = s.readInt();
        liveFlag = s.readInt();
        liveTime = s.readInt();
        ownerName = s.readString();
        ownerPhoto = s.readString();
        restrictionMessage = s.readString();
        liked = s.readBoolean();
        reposted = s.readBoolean();
        added = s.readBoolean();
        canAdd = s.readBoolean();
        canEdit = s.readBoolean();
        canComment = s.readBoolean();
        commentsAllowed = s.readBoolean();
        canSubscribe = s.readBoolean();
        ownerSubscribed = s.readBoolean();
        isFullSubscribed = s.readBoolean();
        ownerActionsEnabled = s.readBoolean();
        isHd = s.readBoolean();
        isEmbeddable = s.readBoolean();
        isConverting = s.readBoolean();
        isProcessing = s.readBoolean();
        isLocal = s.readBoolean();
        contentRestricted = s.readBoolean();
        liveVideoAvailable = s.readBoolean();
        baseQualityOnly = s.readBoolean();
    }

    public static final Serializer.Creator<VideoFile> CREATOR = new Serializer.Creator<VideoFile>() {
        @Override
        public VideoFile createFromSerializer(Serializer s) {
            // The empty constructor leaves defaults, which readFrom then overwrites for every
            // serialized field.
            VideoFile file = new VideoFile();
            file.readFrom(s);
            return file;
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
