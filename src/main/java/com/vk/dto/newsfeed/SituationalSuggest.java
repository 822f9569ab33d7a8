/*
 * Holds one suggestion card: id, display type, text, button text and link, an optional image and
 * an optional colour set. parse builds it from a JSON object, reading the button's title and url
 * from a nested button object and each colour through color(). After parse, type, text and action
 * text are never null, because optString returns an empty string for absent keys.
 */
package com.vk.dto.newsfeed;

import android.graphics.Color;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A suggestion to write a post that the feed shows above its entries (newsfeed.get's
 * situational_suggest): its text, picture and button, shown as a floating card ("float") or a row,
 * with the colours the server gives it. Java, so that it is read both through getters and as
 * properties.
 */
public class SituationalSuggest {

    private final int id;
    private final String type;
    private final String text;
    private final String actionText;
    @Nullable
    private final String actionUrl;
    @Nullable
    private final SuggestImage image;
    @Nullable
    private final PlaceholderStyle placeholderStyle;

    /**
     * Builds a placeholder with only an id: empty strings for the text fields and no link, image
     * or style.
     */
    public SituationalSuggest(int id) {
        this(id, "", "", "", null, null, null);
    }

    public SituationalSuggest(int id, String type, String text, String actionText, @Nullable String actionUrl,
                              @Nullable SuggestImage image, @Nullable PlaceholderStyle placeholderStyle) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.actionText = actionText;
        this.actionUrl = actionUrl;
        this.image = image;
        this.placeholderStyle = placeholderStyle;
    }

    public int getId() {
        return id;
    }

    /** How it is shown: "float" (a card over the list) or else a row. */
    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getActionText() {
        return actionText;
    }

    /** The link its button opens (null: the button opens the composer). */
    @Nullable
    public String getActionUrl() {
        return actionUrl;
    }

    @Nullable
    public SuggestImage getImage() {
        return image;
    }

    @Nullable
    public PlaceholderStyle getPlaceholderStyle() {
        return placeholderStyle;
    }

    /**
     * Holds an image url and whether it is drawn rounded, taken from image.url and
     * image.is_rounded.
     */
    public static class SuggestImage {
        private final String url;
        private final boolean rounded;

        public SuggestImage(String url, boolean rounded) {
            this.url = url;
            this.rounded = rounded;
        }

        public String getUrl() {
            return url;
        }

        public boolean isRounded() {
            return rounded;
        }
    }

    /** The card's colours. */
    public static class PlaceholderStyle {
        private final int titleColor;
        private final int actionColor;
        private final int backgroundColor;
        private final int closeButtonColor;

        public PlaceholderStyle(int titleColor, int actionColor, int backgroundColor, int closeButtonColor) {
            this.titleColor = titleColor;
            this.actionColor = actionColor;
            this.backgroundColor = backgroundColor;
            this.closeButtonColor = closeButtonColor;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public int getActionColor() {
            return actionColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getCloseButtonColor() {
            return closeButtonColor;
        }
    }

    /**
     * Turns a server colour string, with or without a leading #, into a colour int, or returns
     * fallback.
     */
    private static int color(JSONObject o, String key, int fallback) {
        String value = o.optString(key, "");
        // An absent key or an empty value returns the fallback without any attempt to parse.
        if (value.isEmpty()) return fallback;
        try {
            // Example: "ffffff" becomes "#ffffff" and parses to white, while "#ffffff" is passed
            // on as it is.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** newsfeed.get's situational_suggest object. */
    public static SituationalSuggest parse(JSONObject o) {
        // Any of these nested objects may be missing. parse then gives an empty button title, no
        // link, no image or no style instead of failing.
        JSONObject image = o.optJSONObject("image");
        JSONObject style = o.optJSONObject("placeholder_style");
        JSONObject button = o.optJSONObject("button");
        // Missing or unreadable colours default to a black title, a blue button, a white
        // background and a gray close button. With no placeholder_style object at all, the style
        // is null and those defaults are not applied.
        return new SituationalSuggest(
                o.optInt("id"),
                o.optString("type"),
                o.optString("text"),
                button != null ? button.optString("title") : "",
                button != null ? button.optString("url", null) : null,
                image != null ? new SuggestImage(image.optString("url"), image.optBoolean("is_rounded")) : null,
                style != null ? new PlaceholderStyle(color(style, "title_color", Color.BLACK), color(style, "button_color", Color.BLUE),
                        color(style, "background_color", Color.WHITE), color(style, "close_button_color", Color.GRAY)) : null);
    }
}
