/*
 * Podcast episode details, read either from the server's JSON or from the Serializer stream;
 * serializeTo writes the description, the link and the favourite flag, and the Serializer
 * constructor, reached through CREATOR, reads them back in that order, so the two sequences must
 * change together.
 */
package com.vk.dto.podcast;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/** What a podcast episode has beyond its audio (the server's podcast_info): its text, its link and whether the user saved it. */
public class Episode extends Serializer.StreamParcelableAdapter {

    /**
     * The episode's text, null when the JSON lacks it.
     */
    @Nullable
    public String description;
    /** The episode's page elsewhere, null when it has none. */
    @Nullable
    public String externalLink;
    /** Saved to the user's faves. */
    public boolean isFavorite;
    /** Why the episode can't be played here, null when it can. */
    @Nullable
    public String restrictionMessage;

    public Episode(JSONObject o) {
        // The null fallback keeps an absent key as null rather than an empty string.
        description = o.optString("description", null);
        externalLink = o.optString("external_link", null);
        // False when the key is absent.
        isFavorite = o.optBoolean("is_favorite");
        restrictionMessage = o.optString("restriction_message", null);
    }

    public Episode(Serializer s) {
        description = s.readString();
        externalLink = s.readString();
        isFavorite = s.readBoolean();
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(description);
        s.writeString(externalLink);
        s.writeBoolean(isFavorite);
    }

    public static final Serializer.Creator<Episode> CREATOR = new Serializer.Creator<Episode>() {
        @Override
        public Episode createFromSerializer(Serializer s) {
            return new Episode(s);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
