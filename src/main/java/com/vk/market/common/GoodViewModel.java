/*
 * Display data for one good: a title, a numeric price alongside its ready-made price text, a
 * photo, and the source object the model was built from.
 */
package com.vk.market.common;

import com.vk.dto.photo.Photo;

public class GoodViewModel {
    private final Photo photo;
    /**
     * Numeric price kept beside priceText, which holds the formatted string for display.
     */
    private final long price;
    private final String priceText;
    private final Object source;
    private final String title;

    public final String getPriceText() {
        return this.priceText;
    }

    public final Photo getPhoto() {
        return this.photo;
    }

    public final Object getSource() {
        return this.source;
    }

    public final long getPrice() {
        return this.price;
    }

    public final String getTitle() {
        return this.title;
    }

    public GoodViewModel(String id, String title, long price, String priceText, Photo photo, Object source) {
        this.title = title;
        this.price = price;
        this.priceText = priceText;
        this.photo = photo;
        this.source = source;
    }
}
