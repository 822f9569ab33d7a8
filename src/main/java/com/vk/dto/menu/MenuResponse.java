/*
 * Holds the menu and the smart menu as two lists of Item. Each list is built from a JSON array and
 * written to and read from Serializer in the same order. Responses are compared by content. Both
 * lists are kept as passed in, and an Item carries just a name and a flag.
 */
package com.vk.dto.menu;

import com.vk.core.serialize.Serializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of account.getMenu: the menu's sections by name, each marked enabled (shown with the
 * "new" badge) or not; the smart items are the ones the server picked for this user and come first.
 */
public class MenuResponse extends Serializer.StreamParcelableAdapter {
    private final List<Item> menuItems;
    private final List<Item> smartMenuItems;

    /**
     * The lists are stored without copying, so changes made by the caller show here.
     */
    public MenuResponse(List<Item> menuItems, List<Item> smartMenuItems) {
        this.menuItems = menuItems;
        this.smartMenuItems = smartMenuItems;
    }

    public MenuResponse(JSONObject json) {
        // A missing array becomes an empty list, so both getters return non-null lists for JSON
        // input.
        this(Item.parse(json.optJSONArray("items")), Item.parse(json.optJSONArray("smart_items")));
    }

    public List<Item> getMenuItems() {
        return menuItems;
    }

    public List<Item> getSmartMenuItems() {
        return smartMenuItems;
    }

    @Override
    public void serializeTo(Serializer s) {
        // Order matters: CREATOR reads the menu items first and the smart items second.
        s.writeStreamParcelableList(menuItems);
        s.writeStreamParcelableList(smartMenuItems);
    }

    @Override
    public boolean equals(Object o) {
        // List equality depends on order, so the same items in a different order are not equal.
        return o instanceof MenuResponse && menuItems.equals(((MenuResponse) o).menuItems)
                && smartMenuItems.equals(((MenuResponse) o).smartMenuItems);
    }

    @Override
    public int hashCode() {
        // Combines both list hashes with 31, so equal responses hash alike.
        return menuItems.hashCode() * 31 + smartMenuItems.hashCode();
    }

    public static final Serializer.Creator<MenuResponse> CREATOR = new Serializer.Creator<MenuResponse>() {
        @Override
        public MenuResponse createFromSerializer(Serializer s) {
            // Item's class loader is passed so that the stored Items can be found when they are
            // read back.
            ClassLoader loader = Item.class.getClassLoader();
            return new MenuResponse(s.<Item>readArrayList(loader), s.<Item>readArrayList(loader));
        }

        @Override
        public MenuResponse[] newArray(int size) {
            return new MenuResponse[size];
        }
    };

    /** One section of the menu: its name and whether it is marked. */
    public static class Item extends Serializer.StreamParcelableAdapter {
        private final String name;
        private final boolean enabled;

        public Item(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        public String getName() {
            return name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        static List<Item> parse(JSONArray json) {
            List<Item> list = new ArrayList<>();
            // A null array gives an empty list, because the null check sits in the loop condition.
            for (int i = 0; json != null && i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                // Entries that aren't objects are skipped. A missing name reads as an empty string
                // and a missing enabled as false.
                if (item != null) list.add(new Item(item.optString("name"), item.optBoolean("enabled")));
            }
            return list;
        }

        @Override
        public void serializeTo(Serializer s) {
            // The name comes first and then the flag, the order the creator reads them in.
            s.writeString(name);
            s.writeBoolean(enabled);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && name.equals(((Item) o).name) && enabled == ((Item) o).enabled;
        }

        @Override
        public int hashCode() {
            // Example: the name "a" (hash 97) with enabled true gives 97 * 31 + 1 = 3008.
            return name.hashCode() * 31 + (enabled ? 1 : 0);
        }

        public static final Serializer.Creator<Item> CREATOR = new Serializer.Creator<Item>() {
            @Override
            public Item createFromSerializer(Serializer s) {
                return new Item(s.readString(), s.readBoolean());
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
