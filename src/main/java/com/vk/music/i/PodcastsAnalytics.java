/*
 * Sends podcast analytics events through Analytics.event: each static method builds one named
 * event, puts its parameters and sends it at once. No state is kept between calls, so the methods
 * can be called in any order. Most of them pass ref and track_code along unchanged.
 * trackOpenEpisode is the only one that derives values: it maps a numeric source type to a label
 * and joins two ids into the audio_id string.
 */
package com.vk.music.i;

import com.vtosters.lite.data.Analytics;

public final class PodcastsAnalytics {
    static {
        new PodcastsAnalytics();
    }

    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private PodcastsAnalytics() {
    }

    public static final void trackOpenPodcast(int podcastId, String ref) {
        Analytics.Event event = Analytics.event("podcast_open");
        event.put("ref", ref);
        event.put("podcast_id", Integer.valueOf(podcastId));
        event.send();
    }

    public static final void trackOpenEpisode(int sourceType, int ownerId, int audioId, String ref, String trackCode) {
        // 16 means the cell itself was tapped, 32 its button; anything else sends no source
        String source = null;
        if (sourceType != 16) {
            if (sourceType == 32) {
                source = "cell_button";
            }
        } else {
            source = "cell";
        }
        Analytics.Event event = Analytics.event("podcast_open_episode");
        event.put("ref", ref);
        // source stays null when sourceType is neither 16 nor 32, and that null is still put on
        // the event.
        event.put("source", source);
        // audio_id is the owner id, an underscore and the audio id; for example ownerId -5 and
        // audioId 12 give "-5_12".
        StringBuilder sb = new StringBuilder();
        sb.append(ownerId);
        sb.append('_');
        sb.append(audioId);
        event.put("audio_id", sb.toString());
        event.put("track_code", trackCode);
        event.send();
    }

    public static final void trackSubscription(int podcastId, boolean subscribed) {
        // The flag picks between two event names; the podcast id is the only parameter either
        // event carries.
        String eventName = subscribed ? "subscribe_to_podcast_page" : "unsubscribe_from_podcast_page";
        Analytics.Event event = Analytics.event(eventName);
        event.put("podcast_id", Integer.valueOf(podcastId));
        event.send();
    }

    /**
     * Here audioId arrives as a ready-made string, unlike trackOpenEpisode, which builds it. This
     * method and the three after it send the same three parameters and differ only in event name.
     */
    public static final void trackCopyLink(String audioId, String ref, String trackCode) {
        Analytics.Event event = Analytics.event("podcast_copy_link");
        event.put("ref", ref);
        event.put("audio_id", audioId);
        event.put("track_code", trackCode);
        event.send();
    }

    public static final void trackFollowAuthor(String audioId, String ref, String trackCode) {
        Analytics.Event event = Analytics.event("podcast_follow_author");
        event.put("ref", ref);
        event.put("audio_id", audioId);
        event.put("track_code", trackCode);
        event.send();
    }

    public static final void trackGoToAuthor(String audioId, String ref, String trackCode) {
        Analytics.Event event = Analytics.event("podcast_to_author");
        event.put("ref", ref);
        event.put("audio_id", audioId);
        event.put("track_code", trackCode);
        event.send();
    }

    public static final void trackGoToPost(String audioId, String ref, String trackCode) {
        Analytics.Event event = Analytics.event("podcast_to_post");
        event.put("ref", ref);
        event.put("audio_id", audioId);
        event.put("track_code", trackCode);
        event.send();
    }
}
