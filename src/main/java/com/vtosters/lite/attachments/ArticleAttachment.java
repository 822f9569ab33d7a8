/*
 * Wraps a server article and its availability state as an attachment, and parse builds one from
 * the server's article JSON. The state string drives isDeleted, isRestricted and isLive, and
 * isAvailable combines the first two. Favourite status is not stored here: it is read from and
 * written to the wrapped Article.
 */
package com.vtosters.lite.attachments;

import com.vk.dto.articles.Article;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.Image;

import org.json.JSONArray;
import org.json.JSONObject;

import core.data.fave.model.Favable;

/**
 * An article attached to a post, or saved: the article and its state (deleted, paid or private,
 * live). Java, so that its callers may read it through getters (getArticle()) and as properties.
 */
public class ArticleAttachment extends Attachment implements Favable {
    private final Article article;
    /** "available", "deleted", "protected" (for subscribers or a closed group), "live". */
    private String state = "available";
    /** The article's cover, in its sizes. */
    private Image image;

    public ArticleAttachment(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isDeleted() {
        return "deleted".equals(state);
    }

    public boolean isRestricted() {
        return "protected".equals(state);
    }

    public boolean isLive() {
        return "live".equals(state);
    }

    /** The article can be opened: it is neither deleted nor closed to the user. */
    public boolean isAvailable() {
        // A live article counts as available, as does any state other than deleted or protected.
        return !isDeleted() && !isRestricted();
    }

    /** The cover's largest picture, null when the article has none. */
    public String getImageUrl() {
        // Both checks are needed: with no image or no sizes there is nothing to pick, so null is
        // returned before getImageByWidth is called.
        if (image == null || image.getImages().isEmpty()) return null;
        return image.getImageByWidth(Integer.MAX_VALUE).getUrl();
    }

    @Override
    public boolean isFave() {
        return article.isFavorite();
    }

    @Override
    public void setFave(boolean fave) {
        article.setFavorite(fave);
    }

    /** The server's article object ({id, owner_id, title, subtitle, view_url, state, photo, is_favorite, owner}). */
    public static ArticleAttachment parse(JSONObject json) {
        // The third Article argument is null here; title, subtitle, url and favourite are set
        // afterwards.
        Article article = new Article(json.optInt("id"), json.optInt("owner_id"), null);
        article.setTitle(json.optString("title", null));
        article.setSubtitle(json.optString("subtitle", null));
        // view_url is preferred and url is the fallback; the value is null when neither key is
        // present.
        article.setUrl(json.optString("view_url", json.optString("url", null)));
        article.setFavorite(json.optBoolean("is_favorite"));
        ArticleAttachment attachment = new ArticleAttachment(article);
        // A missing state reads as available, matching the field's default.
        attachment.state = json.optString("state", "available");
        JSONObject photo = json.optJSONObject("photo");
        // The cover is set only when photo carries a sizes array; otherwise image stays null and
        // getImageUrl answers null.
        JSONArray sizes = photo != null ? photo.optJSONArray("sizes") : null;
        if (sizes != null) attachment.image = new Image(sizes, null);
        return attachment;
    }
}
