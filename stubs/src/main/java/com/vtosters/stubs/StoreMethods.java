package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's subscriptions: the music subscription (id 1) with what the signed-in user has of it.
 * Nothing is ever bought here (billing is a stand-in that answers unpaid), so it is never purchased.
 */
final class StoreMethods {
    private StoreMethods() {
    }

    private static boolean owns(JsonObject pack, int userId) {
        if (!pack.has("user_ids")) return true;
        for (JsonElement id : pack.getAsJsonArray("user_ids")) if (id.getAsInt() == userId) return true;
        return false;
    }

    /** A pack as a product of the store: id, title, purchased, and its stickers when [withStickers]. */
    private static JsonObject product(State state, JsonObject pack, boolean withStickers) {
        JsonObject product = new JsonObject();
        product.addProperty("id", pack.get("id").getAsInt());
        product.addProperty("type", "stickers");
        product.addProperty("title", pack.get("title").getAsString());
        // Every product is marked purchased here, whether or not the user owns the pack, and this
        // includes packs fetched by product_ids that the user does not have; the public API
        // reports purchased per user instead.
        product.addProperty("purchased", 1);
        if (withStickers) {
            JsonArray items = new JsonArray();
            for (JsonElement e : pack.getAsJsonArray("stickers")) items.add(state.sticker(e.getAsJsonObject().get("sticker_id").getAsInt()));
            JsonObject stickers = new JsonObject();
            stickers.addProperty("count", items.size());
            stickers.add("items", items);
            product.add("stickers", stickers);
        }
        return product;
    }

    /** The block of the packs from [from], [count] of them, with their stickers. */
    private static JsonObject packsBlock(State state, Params p, int from, int count) {
        JsonArray packs = new JsonArray();
        for (int i = from; i < Math.min(state.stickerPacks.size(), from + count); i++) packs.add(product(state, state.stickerPacks.get(i), true));
        JsonObject layout = new JsonObject();
        layout.addProperty("name", "vertical_list");
        JsonObject block = new JsonObject();
        block.addProperty("id", "sticker_packs");
        block.addProperty("data_type", "stickers_packs");
        block.add("layout", layout);
        block.addProperty("title", "All packs");
        block.add("sticker_packs", packs);
        return block;
    }

    static void register(StubServer server) {
        State state = server.state;
        // The special events running now, with the users their popups name; asked for again after an hour.
        server.on("store.getSpecialEvents", p -> {
            List<Integer> userIds = new ArrayList<>();
            for (JsonElement e : state.specialEvents) {
                JsonObject popup = e.getAsJsonObject().getAsJsonObject("popup");
                if (popup == null) continue;
                if (popup.has("texts")) {
                    for (JsonElement t : popup.getAsJsonArray("texts")) userIds.add(t.getAsJsonObject().get("owner_id").getAsInt());
                }
                if (popup.has("friends")) {
                    for (JsonElement id : popup.getAsJsonObject("friends").getAsJsonArray("owner_ids")) userIds.add(id.getAsInt());
                }
            }
            JsonObject result = new JsonObject();
            result.add("items", state.specialEvents.deepCopy());
            result.add("profiles", AccountMethods.users(state, userIds));
            result.addProperty("refresh_delay", 3600);
            return result;
        });
        // The user's sticker packs (type stickers, filters purchased), with their stickers when extended.
        server.on("store.getProducts", p -> {
            if (!"stickers".equals(p.get("type", ""))) throw new ApiError(100, "One of the parameters specified was missing or invalid: type");
            int me = p.userId();
            // product_ids: those packs, the user's or not (the store's page of a pack).
            List<Integer> ids = p.all().containsKey("product_ids") ? p.getInts("product_ids") : null;
            JsonArray items = new JsonArray();
            for (JsonObject pack : state.stickerPacks) {
                if (ids != null ? !ids.contains(pack.get("id").getAsInt()) : !owns(pack, me)) continue;
                items.add(product(state, pack, p.getBool("extended")));
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
        // The packs that can be given to user_id: those they don't have.
        server.on("stickers.getAvailableForGift", p -> {
            int user = p.getInt("user_id");
            JsonArray items = new JsonArray();
            for (JsonObject pack : state.stickerPacks) if (!owns(pack, user)) items.add(pack.get("id").getAsInt());
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
        // The gift that gives a pack: the pack's own gift, priced as the pack (its "price" in votes, 0 when free).
        server.on("gifts.getByStickerId", p -> {
            int packId = p.getInt("sticker_pack_id");
            JsonObject pack = null;
            for (JsonObject sp : state.stickerPacks) if (sp.get("id").getAsInt() == packId) pack = sp;
            if (pack == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_pack_id");
            JsonObject gift = new JsonObject();
            gift.addProperty("id", packId);
            gift.addProperty("stickers_product_id", packId);
            JsonObject result = new JsonObject();
            result.add("gift", gift);
            result.addProperty("price", pack.has("price") ? pack.get("price").getAsInt() : 0);
            return result;
        });
        // The sticker store's catalog: one block of every pack, as a catalog, a section or the block, paged by start_from.
        server.on("catalog.getStickers", p -> {
            JsonObject catalog = new JsonObject();
            catalog.addProperty("title", "Stickers");
            JsonArray blocks = new JsonArray();
            blocks.add(packsBlock(state, p, 0, state.stickerPacks.size()));
            catalog.add("blocks", blocks);
            JsonObject result = new JsonObject();
            result.add("catalog", catalog);
            return result;
        });
        server.on("catalog.getSection", p -> {
            int from = Integer.parseInt(p.get("start_from", "0"));
            int count = p.getInt("count", 20);
            JsonObject section = new JsonObject();
            section.addProperty("id", p.get("section_id", ""));
            section.addProperty("title", "Stickers");
            JsonArray blocks = new JsonArray();
            blocks.add(packsBlock(state, p, from, count));
            section.add("blocks", blocks);
            if (from + count < state.stickerPacks.size()) section.addProperty("next_from", String.valueOf(from + count));
            JsonObject result = new JsonObject();
            result.add("section", section);
            return result;
        });
        server.on("catalog.getBlockItems", p -> {
            int from = Integer.parseInt(p.get("start_from", "0"));
            JsonObject block = packsBlock(state, p, from, 20);
            if (from + 20 < state.stickerPacks.size()) block.addProperty("next_from", String.valueOf(from + 20));
            JsonObject result = new JsonObject();
            result.add("block", block);
            return result;
        });

        // The pack that holds a sticker, with its stickers.
        server.on("store.getStockItemByStickerId", p -> {
            JsonObject pack = state.stickerPack(p.getInt("sticker_id"));
            if (pack == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: sticker_id");
            return product(state, pack, true);
        });
        // The dictionary: each word of the user's packs' stickers with the stickers it suggests.
        server.on("store.getStickersKeywords", p -> {
            int me = p.userId();
            Map<String, JsonArray> byWord = new LinkedHashMap<>();
            for (JsonObject pack : state.stickerPacks) {
                if (!owns(pack, me)) continue;
                for (JsonElement e : pack.getAsJsonArray("stickers")) {
                    JsonObject sticker = e.getAsJsonObject();
                    if (!sticker.has("words")) continue;
                    for (JsonElement w : sticker.getAsJsonArray("words")) {
                        byWord.computeIfAbsent(w.getAsString().toLowerCase(java.util.Locale.ROOT), k -> new JsonArray())
                                .add(state.sticker(sticker.get("sticker_id").getAsInt()));
                    }
                }
            }
            JsonArray dictionary = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : byWord.entrySet()) {
                JsonObject item = new JsonObject();
                JsonArray words = new JsonArray();
                words.add(entry.getKey());
                item.add("words", words);
                item.add("user_stickers", entry.getValue());
                dictionary.add(item);
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", dictionary.size());
            result.add("dictionary", dictionary);
            return result;
        });
        server.on("store.getSubscription", p -> {
            if (p.getInt("subscription_id", 0) != 1) throw new ApiError(100, "One of the parameters specified was missing or invalid: subscription_id");
            JsonObject sub = new JsonObject();
            sub.addProperty("id", 1);
            sub.addProperty("title", "Music subscription");
            sub.addProperty("merchant_product_id", "music_subscription");
            sub.addProperty("in_app_allowed", 1);
            // The subscription always answers as not purchased for every user, so no call here can
            // ever make it show as bought.
            sub.addProperty("purchased", 0);
            sub.addProperty("trial_days", 30);
            return sub;
        });
    }
}
