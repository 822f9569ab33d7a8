package com.vk.dto.discover.carousel;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.ButtonAction;
import com.vk.dto.newsfeed.entries.NewsEntry;

import java.util.ArrayList;

/**
 * A horizontal carousel of cards (apps, games ...) under a title, with a "more" button. Java, so
 * that its callers may read it both through getters (getItems()) and as Kotlin properties.
 */
public class Carousel extends NewsEntry {
    public static final int TYPE = 24;

    private final String title;
    private final ArrayList<CarouselItem> items;
    /** The "more" button under the title, null for none. */
    private CarouselButton button;
    /** The track code of the block, for the statistics. */
    private String trackCode;

    public Carousel(String title, ArrayList<CarouselItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<CarouselItem> getItems() {
        return items;
    }

    public CarouselButton getButton() {
        return button;
    }

    public void setButton(CarouselButton button) {
        this.button = button;
    }

    public String getTrackCode() {
        return trackCode;
    }

    public void setTrackCode(String trackCode) {
        this.trackCode = trackCode;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(title);
        s.writeInt(items.size());
        for (CarouselItem item : items) {
            s.writeString(item.getTitle());
            s.writeString(item.getSubtitle());
            s.writeString(item.getImageUrl());
            writeAction(s, item.getAction());
        }
        s.writeBoolean(button != null);
        if (button != null) {
            s.writeString(button.getTitle());
            writeAction(s, button.getAction());
        }
        s.writeString(trackCode);
    }

    /** A card's or the button's action: whether there is one, then its type, address and target. */
    private static void writeAction(Serializer s, ButtonAction action) {
        s.writeBoolean(action != null);
        if (action != null) {
            s.writeString(action.getType());
            s.writeString(action.getUrl());
            s.writeString(action.getTarget());
        }
    }

    private static ButtonAction readAction(Serializer s) {
        return s.readBoolean() ? new ButtonAction(s.readString(), s.readString(), s.readString()) : null;
    }

    public static final Serializer.Creator<Carousel> CREATOR = new Serializer.Creator<Carousel>() {
        @Override
        public Carousel createFromSerializer(Serializer s) {
            String title = s.readString();
            ArrayList<CarouselItem> items = new ArrayList<>();
            for (int i = s.readInt(); i > 0; i--) {
                items.add(new CarouselItem(s.readString(), s.readString(), s.readString(), readAction(s)));
            }
            Carousel carousel = new Carousel(title != null ? title : "", items);
            if (s.readBoolean()) {
                carousel.setButton(new CarouselButton(s.readString(), readAction(s)));
            }
            carousel.setTrackCode(s.readString());
            return carousel;
        }

        @Override
        public Carousel[] newArray(int size) {
            return new Carousel[size];
        }
    };
}
