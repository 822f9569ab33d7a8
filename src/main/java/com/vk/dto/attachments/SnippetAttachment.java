/*
 * Holds a link card, filled either by parse from the server's link JSON or by callers through its
 * public mutable fields. getBigImageSize picks the card's layout size from the photo's widest
 * size, then the widest image size, and falls back to a fixed 537x240 size. toArticle turns the
 * card into an Article for the article screen. The favourite flag serves Favable and is read from
 * "is_favorite" by parse.
 */
package com.vk.dto.attachments;

import com.vk.dto.articles.Article;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.ButtonAction;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.newsfeed.AwayLink;
import com.vk.dto.photo.Photo;

import org.json.JSONObject;

import java.util.List;

import core.data.fave.model.Favable;

/**
 * A link shown as a card with a picture (the server's "link" with a photo, or a saved link);
 * notableGood marks a card that shows a product. Java, so that its callers may read it both
 * through getters (isProduct(), getArticle()) and as Kotlin properties.
 */
public class SnippetAttachment extends Attachment implements Favable {
    /** The card's size when its picture gives none (the big card's widest ratio, 2.2375). */
    private static final ImageSize DEFAULT_BIG_SIZE = new ImageSize("", 537, 240, "");

    /**
     * Final and set once in the constructor together with link, so both keep the same address for
     * the card's life.
     */
    public final String url;
    public boolean notableGood;
    /** The id of the item the link shows in its source (a shop of a mini app). */
    public String itemId;
    public String title;
    public Photo photo;
    /** The good the link shows, with its price; null for other links. */
    public Product product;
    /** The link leads to a mini app. */
    public boolean isApp;
    public String description;
    /** The site's name shown under the title. */
    public String caption;
    public String buttonText;
    public ButtonAction buttonAction;
    public String buttonUrl;
    /** The address of the page's fast (AMP) copy, opened as an article; null when it has none. */
    public String amp;
    /** The rating stars of the link's item (0..5), NaN when it has none. */
    public float rating = Float.NaN;
    private boolean fave;
    /** The article the link leads to, opened in the article screen. */
    private Article article;
    public final AwayLink link;
    /** How the link opens ("internal", "external" ...). */
    public String target;
    /** The wiki page ("ownerId_pageId") the button opens instead, and its title. */
    public String previewPage;
    public String previewTitle;
    /** The picture of an ad's card, shown instead of the photo with the traffic saver on. */
    public Image image;
    /** The list the link was opened from, for its statistics. */
    public String referrer;

    public SnippetAttachment(String url) {
        this.url = url;
        // Built from the same url; parse passes "" when the JSON has none, so url is never null
        // from there.
        this.link = new AwayLink(url);
    }

    /**
     * True only when parse found a "product" object or a caller set one.
     */
    public boolean isProduct() {
        return product != null;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public boolean isFave() {
        return fave;
    }

    @Override
    public void setFave(boolean fave) {
        this.fave = fave;
    }

    /** The size the big card lays out by: the photo's widest size, else the widest picture. */
    public ImageSize getBigImageSize() {
        // Only when the photo gives no size at all is the image tried. A photo whose widest size
        // is 0 wide or high still wins here and then falls to the default below.
        ImageSize best = widest(photo != null ? photo.getSizes().getImages() : null);
        if (best == null) best = widest(image != null ? image.getImages() : null);
        // Example: a widest size of 1080x0 is rejected, and the card lays out at 537x240.
        return best != null && best.getWidth() > 0 && best.getHeight() > 0 ? best : DEFAULT_BIG_SIZE;
    }

    private static ImageSize widest(List<ImageSize> sizes) {
        ImageSize best = null;
        if (sizes != null) {
            for (ImageSize size : sizes) {
                // Strict comparison keeps the first of several equally wide sizes.
                if (best == null || size.getWidth() > best.getWidth()) best = size;
            }
        }
        return best;
    }

    /** The article that shows the page: the attached one, else the page's fast copy. */
    public Article toArticle() {
        // The attached article is returned as the same instance, not a copy.
        if (article != null) return article;
        // Zero ids and no cache address, so the copy's hasCacheUrl is false and any two such
        // copies compare equal.
        Article copy = new Article(0, 0, null);
        // The fast copy is preferred; without it the card's own address is used.
        copy.setUrl(amp != null ? amp : url);
        copy.setTitle(title);
        return copy;
    }

    /** The server's link object ({url, title, description, caption, photo, button, product, rating ...}). */
    public static SnippetAttachment parse(JSONObject json) {
        // optString without a default returns "" for a missing key.
        SnippetAttachment s = new SnippetAttachment(json.optString("url"));
        // Absent text keys stay null here.
        s.title = json.optString("title", null);
        s.description = json.optString("description", null);
        s.caption = json.optString("caption", null);
        JSONObject photo = json.optJSONObject("photo");
        if (photo != null) s.photo = new Photo(photo);
        JSONObject product = json.optJSONObject("product");
        if (product != null) s.product = new Product(product);
        JSONObject rating = json.optJSONObject("rating");
        // A missing "stars" leaves NaN, and so does a missing "rating" object, because rating
        // starts as NaN.
        if (rating != null) s.rating = (float) rating.optDouble("stars", Double.NaN);
        JSONObject button = json.optJSONObject("button");
        // The button fields are filled only when a "button" object is present.
        if (button != null) {
            s.buttonText = button.optString("title", null);
            JSONObject action = button.optJSONObject("action");
            if (action != null) s.buttonAction = ButtonAction.parse(action);
            s.buttonUrl = button.optString("url", null);
        }
        s.previewPage = json.optString("preview_page", null);
        s.previewTitle = json.optString("preview_title", null);
        s.target = json.optString("target", null);
        s.amp = json.optString("amp", null);
        // A missing "is_favorite" reads as false.
        s.fave = json.optBoolean("is_favorite");
        return s;
    }
}
