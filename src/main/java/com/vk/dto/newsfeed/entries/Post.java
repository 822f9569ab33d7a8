/*
 * Turns a wall post from the server's JSON into a feed entry. parse reads the ids, text and
 * counters, sets the flag bits from the likes, comments and post type, and parses each known
 * attachment with parseAttachment. It then parses the first shared post by calling itself, and
 * finally the poster. Counters, the liked state and the flags stay changeable for the UI, while
 * the cached parsed text and the small holders (text, cut, view) keep per-row display state.
 * serializeTo and CREATOR write and read a fixed list of fields in the same order; attachments,
 * owners, the repost, the poster and other extras are not stored, so a rebuilt post lacks them.
 */
package com.vk.dto.newsfeed.entries;

import com.vk.common.links.ParsedText;
import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.CommentPreview;
import com.vk.dto.newsfeed.Flags;
import com.vk.dto.newsfeed.Likable;
import com.vk.dto.newsfeed.Ownable;
import com.vk.dto.newsfeed.WithAttachments;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.activities.Activity;

import com.vk.dto.common.Good;
import com.vk.dto.common.VideoFile;
import com.vk.dto.music.MusicTrack;
import com.vk.dto.photo.Photo;
import com.vtosters.lite.attachments.AudioAttachment;
import com.vtosters.lite.attachments.LinkAttachment;
import com.vtosters.lite.attachments.ArticleAttachment;
import com.vtosters.lite.attachments.NoteAttachment;
import com.vtosters.lite.attachments.DocumentAttachment;
import com.vtosters.lite.attachments.MarketAlbumAttachment;
import com.vk.dto.market.MarketAlbum;
import com.vk.dto.attachments.SnippetAttachment;
import com.vtosters.lite.attachments.MarketAttachment;
import com.vtosters.lite.attachments.PhotoAttachment;
import com.vtosters.lite.attachments.PollAttachment;
import com.vtosters.lite.attachments.NarrativeAttachment;
import com.vk.dto.narratives.Narrative;
import com.vtosters.lite.attachments.VideoAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A wall post as the feed shows it. Java, so that its callers may read it both through getters
 * (getOwnerId(), getFlags() ...) and as Kotlin properties (post.ownerId, post.flags ...).
 */
public class Post extends NewsEntry implements Ownable, Likable, WithAttachments {

    /** Bits of [getFlags]. */
    public static final int FLAG_CAN_LIKE = 1;
    /**
     * Each flag is a distinct power of two, so several fit together in the one int that Flags
     * holds.
     */
    public static final int FLAG_CAN_COMMENT = 2;
    public static final int FLAG_POSTPONED = 2048;
    public static final int FLAG_SUGGESTED = 4096;
    /** The post's attachments can't be saved to the bookmarks (its owner turned that off). */
    public static final int FLAG_FAVE_DISABLED = 8192;

    private final int ownerId;
    private final int postId;
    private final int date;
    private final String text;
    private int likesCount;
    private boolean liked;
    private int commentsCount;
    private int repostsCount;
    private boolean reposted;
    /**
     * Starts with no bit set, and parse or CREATOR fills it. The field is final, so getFlags
     * always hands out this same object, and changes made through it change the post.
     */
    private final Flags flags = new Flags(0);
    /**
     * Stays "post" until parse or CREATOR replaces it.
     */
    private String postType = "post";
    private int parentPostId;
    private String accessKey;
    private Owner owner;
    private Owner signer;
    private TrackData trackData;
    private boolean markedAsAds;
    private Activity activity;
    private CommentPreview commentPreview;
    private Copyright copyright;
    /**
     * Final and never null. getAttachments returns this same list, so changes made through it
     * change the post.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private Post repost;
    private Poster poster;

    public Post(int ownerId, int postId, int date, String text, int likesCount, boolean liked) {
        this.ownerId = ownerId;
        this.postId = postId;
        this.date = date;
        // A null text is stored as "", so getText, canShowLargeText and getParsedText never see
        // null.
        this.text = text != null ? text : "";
        this.likesCount = likesCount;
        this.liked = liked;
    }

    @Override
    public int getType() {
        // Posts report type 0, not one of the TYPE constants the other entries use.
        return 0;
    }

    @Override
    public String getItemKey() {
        // Example: owner -1 and post 5 give "-1_5". PromoPost returns this same key for the post
        // it wraps.
        return ownerId + "_" + postId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /** The feed source the post came from: the wall it is on. */
    public int getSourceId() {
        // Returns the same value as getOwnerId; no separate source id is kept.
        return ownerId;
    }

    public int getPostId() {
        return postId;
    }

    public int getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public int getCommentsCount() {
        return commentsCount;
    }

    @Override
    public int getRepostsCount() {
        return repostsCount;
    }

    @Override
    public boolean isReposted() {
        return reposted;
    }

    @Override
    public String getTrackCode() {
        // Null when parse saw a missing or empty "track_code", or when a rebuilt post read a null
        // code.
        return trackData != null ? trackData.getTrackCode() : null;
    }

    private ParsedText parsedText;
    private final TextState textState = new TextState();

    /** The text with its links, in full and cut to a preview (made on first use). */
    public ParsedText getParsedText() {
        // Parsed once and then cached. text is final, so the cached value always matches it.
        if (parsedText == null) parsedText = ParsedText.parse(text, null, 1f);
        return parsedText;
    }

    /** Whether the text is shown cut (until the reader expands it). */
    public TextState getTextState() {
        return textState;
    }

    /** A short text alone (one or two lines, nothing attached) is shown in large letters. */
    public boolean canShowLargeText() {
        // Example: "Hello" with no attachments gives true. A text of 81 characters, a text with a
        // line break, or any attachment gives false.
        return attachments.isEmpty() && text.length() <= 80 && text.indexOf('\n') < 0;
    }

    public static class TextState {
        /**
         * Every post starts collapsed.
         */
        private boolean collapsed = true;

        public boolean isCollapsed() {
            return collapsed;
        }

        public void setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
        }
    }

    /** Whether the viewer may comment on the post. */
    public boolean canComment() {
        // parse sets this bit only when "comments" exists and has can_post equal to 1, so a
        // missing object means no commenting.
        return flags.has(FLAG_CAN_COMMENT);
    }

    /** What the viewer may do with the post and what kind it is (the FLAG_ bits). */
    public Flags getFlags() {
        return flags;
    }

    /** The key that opens a post of a closed wall to those it was shared with. */
    public String getAccessKey() {
        return accessKey;
    }

    /** For a reply: the post it answers. */
    public int getParentPostId() {
        return parentPostId;
    }

    /** "post", or what the post is instead ("topic", "market", "suggest", "postpone" ...). */
    public String getPostType() {
        return postType;
    }

    /** The user or community the post is shown from, when the answer named it. */
    @Override
    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    /** The user who wrote a community's post, when the community signs its posts. */
    public Owner getSigner() {
        return signer;
    }

    public void setSigner(Owner signer) {
        this.signer = signer;
    }

    public TrackData getTrackData() {
        return trackData;
    }

    public boolean isFaveDisabled() {
        // parse never sets this bit. It holds only when set through getFlags, or when a flags
        // value carrying it is restored.
        return flags.has(FLAG_FAVE_DISABLED);
    }

    /** A post the owner marked as an advertisement. */
    public boolean isMarkedAsAd() {
        // True when "marked_as_ads" equals 1, and kept through serialization.
        return markedAsAds;
    }

    /** What the viewer's friends did with the post (liked it, commented on it ...), shown under it; none from this server. */
    public Activity getActivity() {
        return activity;
    }

    /** A comment shown under the post in the feed; none from this server. */
    public CommentPreview getCommentPreview() {
        return commentPreview;
    }

    /** The post's source, when its author named one. */
    public Copyright getCopyright() {
        return copyright;
    }

    /** The block shown right above the post's source row (a signature ...), null when none is. */
    private Object precedingBlock;

    /**
     * Held as a plain Object, so a caller must know what type it stored. Nothing in this class
     * reads the value.
     */
    public Object getPrecedingBlock() {
        return precedingBlock;
    }

    public void setPrecedingBlock(Object block) {
        precedingBlock = block;
    }

    @Override
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    private final Cut cut = new Cut();

    /** How many of the attachments show before the post's "show more" (none are held back here). */
    public Cut getCut() {
        return cut;
    }

    /** The post's attachments end with its one link, which shows apart from the others. */
    public boolean isSingleAttachmentLink() {
        // Counts LinkAttachment items. Exactly one is needed, and it must be the last attachment.
        int links = 0;
        for (Attachment a : attachments) if (a instanceof LinkAttachment) links++;
        // Example: [photo, link] gives true, while [link, photo] and [photo, link, link] give
        // false. An empty list stops at links == 1 before get is reached, so no index error
        // occurs.
        return links == 1 && attachments.get(attachments.size() - 1) instanceof LinkAttachment;
    }

    /** The attachments a post shows before its "show more": the first [getAttachCount] while collapsed. */
    public static class Cut {
        /**
         * No setters exist for attachCount, attachmentsLimit or enabled, so they stay 0, 0 and
         * false; only collapsed can change.
         */
        private int attachCount;
        private int attachmentsLimit;
        private boolean enabled;
        private boolean collapsed = true;

        public int getAttachCount() {
            return attachCount;
        }

        public int getAttachmentsLimit() {
            return attachmentsLimit;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isCollapsed() {
            return collapsed;
        }

        public void setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
        }
    }

    /** The post this one shares (the first of the server's copy_history), else null. */
    public Post getRepost() {
        // copy_history's first element goes through the same parse, so a shared post that carries
        // its own copy_history gives a chain. A post rebuilt from a Serializer has null here.
        return repost;
    }

    /** The background card the post's text is shown on, else null. */
    public Poster getPoster() {
        return poster;
    }

    /*
     * What the feed shows around a post that this server never sends: a caption above it, the
     * state of its paid promotion, a line under it, a feedback prompt. Each stays null/false.
     */
    private String caption;
    private boolean promoted;
    private EasyPromote easyPromote;
    private String footerInfo;
    private Feedback feedback;

    /** A caption shown above the post's header. */
    public String getCaption() {
        return caption;
    }

    /** A post the owner pays to show in others' feeds. */
    public boolean isPromoted() {
        return promoted;
    }

    public EasyPromote getEasyPromote() {
        return easyPromote;
    }

    /** A line shown under the post (the vote controls' row). */
    public String getFooterInfo() {
        return footerInfo;
    }

    /** A prompt under the post asking the viewer to rate it ("stars") or answer ("buttons"). */
    public Feedback getFeedback() {
        return feedback;
    }

    /** The post's paid promotion: its kind (1 offers to promote, 3 to 7 are its states). */
    public static class EasyPromote {
        private final int type;

        /** The offer's text and its button's (null: the app's own words). */
        private String text;
        private String buttonText;

        public EasyPromote(int type) {
            this.type = type;
        }

        public EasyPromote(int type, String text, String buttonText) {
            this.type = type;
            this.text = text;
            this.buttonText = buttonText;
        }

        public String getText() {
            return text;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getType() {
            return type;
        }
    }

    public static class Feedback {
        private final String style;
        private boolean completed;
        private String title;
        /**
         * The class has no setter for title or starsCount, so every prompt has a null title and
         * offers 5 stars.
         */
        private int starsCount = 5;
        private boolean hidden;

        /** The question asked. */
        public String getTitle() {
            return title;
        }

        /** How many stars a "stars" prompt offers. */
        public int getStarsCount() {
            return starsCount;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public Feedback(String style) {
            this.style = style;
        }

        public String getStyle() {
            return style;
        }

        public boolean isCompleted() {
            return completed;
        }

        /**
         * completed and hidden are the only prompt states that can change after construction.
         */
        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        /** What is said once the answer is sent (null: nothing). */
        private String completionText;

        public String getCompletionText() {
            return completionText;
        }
    }

    /**
     * Final, so the viewed state lasts as long as this post object. It is not serialized, so a
     * rebuilt post starts not viewed.
     */
    private final ViewStatus viewStatus = new ViewStatus();

    /** Whether the user has seen the post in the feed (the feed's cache leaves seen posts out). */
    public ViewStatus getViewStatus() {
        return viewStatus;
    }

    public static class ViewStatus {
        private boolean viewed;

        public boolean isViewed() {
            return viewed;
        }

        public void setViewed(boolean viewed) {
            this.viewed = viewed;
        }
    }

    /** The server's code of the post in this feed, and the place it was opened from. */
    public static class TrackData {
        private final String trackCode;
        private String sourceRef;

        /**
         * parse and CREATOR pass only the code, so sourceRef stays null until setSourceRef is
         * called.
         */
        public TrackData(String trackCode) {
            this.trackCode = trackCode;
        }

        public String getTrackCode() {
            return trackCode;
        }

        public String getSourceRef() {
            return sourceRef;
        }

        public void setSourceRef(String ref) {
            sourceRef = ref;
        }
    }

    @Override
    public void serializeTo(Serializer s) {
        // This order must match CREATOR field by field: owner, post id, date, text, likes count,
        // liked, track code, ad mark, comments, reposts, reposted, flags and post type. Reordering
        // or adding a field on one side shifts every later read.
        s.writeInt(ownerId);
        s.writeInt(postId);
        s.writeInt(date);
        s.writeString(text);
        s.writeInt(likesCount);
        s.writeBoolean(liked);
        // A missing code is written as null, and CREATOR turns a non-null one back into TrackData.
        s.writeString(getTrackCode());
        s.writeBoolean(markedAsAds);
        s.writeInt(commentsCount);
        s.writeInt(repostsCount);
        s.writeBoolean(reposted);
        // The flags go out as one int, so all five bits survive the round trip.
        s.writeInt(flags.getValue());
        s.writeString(postType);
    }

    public static Post parse(JSONObject json) {
        JSONObject likes = json.optJSONObject("likes");
        // owner_id is tried first and source_id second, and post_id first and id second; each
        // gives 0 when both keys are absent. Without a likes object the count is 0 and liked is
        // false.
        Post post = new Post(json.optInt("owner_id", json.optInt("source_id")), json.optInt("post_id", json.optInt("id")),
                json.optInt("date"), json.optString("text"), likes != null ? likes.optInt("count") : 0,
                likes != null && likes.optInt("user_likes") == 1);
        String trackCode = json.optString("track_code");
        // optString gives "" for a missing key, so an empty code counts as none and trackData
        // stays null.
        post.trackData = trackCode.isEmpty() ? null : new TrackData(trackCode);
        post.markedAsAds = json.optInt("marked_as_ads") == 1;
        // A missing post_type gives "post", which matters because the postponed and suggested
        // flags below compare against this value.
        post.postType = json.optString("post_type", "post");
        post.parentPostId = json.optInt("reply_post_id");
        // The null fallback stops a missing key from reading as "".
        post.accessKey = json.optString("access_key", null);
        JSONObject comments = json.optJSONObject("comments");
        JSONObject reposts = json.optJSONObject("reposts");
        post.commentsCount = comments != null ? comments.optInt("count") : 0;
        post.repostsCount = reposts != null ? reposts.optInt("count") : 0;
        post.reposted = reposts != null && reposts.optInt("user_reposted") == 1;
        JSONObject copyright = json.optJSONObject("copyright");
        post.copyright = copyright != null ? Copyright.parse(copyright) : null;
        // can_like defaults to 1, so liking is allowed when "likes" is absent or lacks can_like.
        // Only an explicit value other than 1 turns it off.
        post.flags.set(FLAG_CAN_LIKE, likes == null || likes.optInt("can_like", 1) == 1);
        post.flags.set(FLAG_CAN_COMMENT, comments != null && comments.optInt("can_post") == 1);
        // Example: post_type "postpone" sets FLAG_POSTPONED and leaves FLAG_SUGGESTED clear, while
        // "post" sets neither.
        post.flags.set(FLAG_POSTPONED, "postpone".equals(post.postType));
        post.flags.set(FLAG_SUGGESTED, "suggest".equals(post.postType));
        JSONArray attachments = json.optJSONArray("attachments");
        // The null check is part of the loop condition, so a missing array gives no attachments.
        // Unknown or bodiless entries come back null and are dropped, and the rest keep their
        // order.
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            Attachment attachment = parseAttachment(attachments.optJSONObject(i));
            if (attachment != null) post.attachments.add(attachment);
        }
        JSONArray history = json.optJSONArray("copy_history");
        // Only the first copy_history element is used, and an empty array leaves repost null.
        if (history != null && history.length() > 0) post.repost = parse(history.optJSONObject(0));
        JSONObject poster = json.optJSONObject("poster");
        if (poster != null) post.poster = Poster.parse(poster);
        return post;
    }

    /** One of the server's attachments ({type, <type>: {...}}) of the kinds the feed shows, else null. */
    private static Attachment parseAttachment(JSONObject json) {
        if (json == null) return null;
        String type = json.optString("type");
        JSONObject o = json.optJSONObject(type);
        // A missing body, or an empty type that names no key, gives null, and parse then drops the
        // entry.
        if (o == null) return null;
        switch (type) {
            case "photo":
                Photo photo = new Photo(o);
                // The overlay is true only when has_overlay is exactly 1.
                photo.overlay = o.optInt("has_overlay") == 1;
                return new PhotoAttachment(photo);
            case "video":
                return new VideoAttachment(new VideoFile(o));
            case "audio":
                return new AudioAttachment(new MusicTrack(o));
            case "link":
                // A link with a picture is shown as a card, a plain one as a row.
                if (o.optJSONObject("photo") != null) return SnippetAttachment.parse(o);
                // A missing title, description or preview page reads as null, while a missing url
                // reads as "".
                return new LinkAttachment(o.optString("url"), o.optString("title", null), o.optString("description", null), o.optString("preview_page", null));
            case "article":
                return ArticleAttachment.parse(o);
            case "note":
                return new NoteAttachment(o);
            case "doc":
                return DocumentAttachment.parse(o);
            case "market_album":
                return new MarketAlbumAttachment(new MarketAlbum(o));
            case "market":
                return new MarketAttachment(new Good(o, null));
            case "poll":
                // Only the poll's owner id and id are kept; either is 0 when its key is missing.
                return new PollAttachment(o.optInt("owner_id"), o.optInt("id"));
            case "narrative":
                return new NarrativeAttachment(Narrative.parse(o));
            default:
                // Any type not listed here is not shown, and parse drops it.
                return null;
        }
    }

    public static final Serializer.Creator<Post> CREATOR = new Serializer.Creator<Post>() {
        @Override
        public Post createFromSerializer(Serializer s) {
            // Java evaluates the arguments left to right, which matches the first six writes of
            // serializeTo. A null text becomes "" in the constructor.
            Post post = new Post(s.readInt(), s.readInt(), s.readInt(), s.readString(), s.readInt(), s.readBoolean());
            String trackCode = s.readString();
            // Mirrors parse: a null code means no TrackData.
            post.trackData = trackCode != null ? new TrackData(trackCode) : null;
            post.markedAsAds = s.readBoolean();
            post.commentsCount = s.readInt();
            post.repostsCount = s.readInt();
            post.reposted = s.readBoolean();
            // setValue replaces all the bits of the empty Flags with the stored value.
            post.flags.setValue(s.readInt());
            post.postType = s.readString();
            return post;
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
