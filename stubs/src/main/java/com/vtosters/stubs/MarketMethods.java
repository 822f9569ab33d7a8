package com.vtosters.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shops' goods (seeded from market-data.json) and each user's cart in each shop. */
final class MarketMethods {
    private final Map<Integer, JsonObject> goods = new LinkedHashMap<>();
    /** "user:group" to the goods in that cart, item id to quantity, in the order they were added. */
    private final Map<String, Map<Integer, Integer>> carts = new HashMap<>();

    private MarketMethods() {
        try (InputStream in = MarketMethods.class.getResourceAsStream("market-data.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement g : data.getAsJsonArray("goods")) {
                goods.put(g.getAsJsonObject().get("id").getAsInt(), g.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException("market-data.json", e);
        }
    }

    static void register(StubServer s) {
        MarketMethods m = new MarketMethods();
        s.on("market.getCart", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : m.cart(p).entrySet()) {
                JsonObject good = m.goods.get(e.getKey()).deepCopy();
                good.addProperty("cart_quantity", e.getValue());
                list.add(good);
            }
            return AudioMethods.page(list, p);
        });
        s.on("market.addToCart", p -> {
            int item = m.good(p.getInt("item_id"));
            m.cart(p).merge(item, p.getInt("amount", 1), Integer::sum);
            return new JsonPrimitive(1);
        });
        s.on("market.removeFromCart", p -> {
            Map<Integer, Integer> cart = m.cart(p);
            int item = p.getInt("item_id");
            Integer quantity = cart.get(item);
            if (quantity == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: item_id is not in the cart");
            int left = quantity - p.getInt("amount", quantity);
            if (left > 0) cart.put(item, left);
            else cart.remove(item);
            return new JsonPrimitive(1);
        });
    }

    private Map<Integer, Integer> cart(Params p) throws ApiError {
        return carts.computeIfAbsent(p.userId() + ":" + p.getInt("group_id"), k -> new LinkedHashMap<>());
    }

    private int good(int id) throws ApiError {
        if (!goods.containsKey(id)) throw new ApiError(100, "One of the parameters specified was missing or invalid: no item " + id);
        return id;
    }
}
