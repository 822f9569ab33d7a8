package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shops of groups: their goods, each user's cart per shop, order settings (the delivery address)
 * and the orders placed from a cart. A shop is named by group_id or owner_id (negative).
 */
final class MarketMethods {
    private MarketMethods() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("market.get", p -> {
            int owner = -shop(p);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject good : st.goods.values()) {
                if (good.get("owner_id").getAsInt() == owner) list.add(good(st, good, p.userId(), 0));
            }
            return AudioMethods.page(list, p);
        });
        s.on("market.getById", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (String name : p.get("item_ids").split(",")) list.add(good(st, find(st, name), p.userId(), 0));
            return AudioMethods.page(list, p);
        });
        s.on("market.getCart", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : cart(st, p).entrySet()) {
                list.add(good(st, find(st, -shop(p) + "_" + e.getKey()), p.userId(), 0));
            }
            return AudioMethods.page(list, p);
        });
        s.on("market.addToCart", p -> {
            find(st, -shop(p) + "_" + p.getInt("item_id"));
            cart(st, p).merge(p.getInt("item_id"), p.getInt("amount", 1), Integer::sum);
            return new JsonPrimitive(1);
        });
        s.on("market.removeFromCart", p -> {
            Map<Integer, Integer> cart = cart(st, p);
            int item = p.getInt("item_id");
            if (!cart.containsKey(item)) throw new ApiError(100, "One of the parameters specified was missing or invalid: item is not in the cart");
            int left = cart.get(item) - p.getInt("amount", cart.get(item));
            if (left > 0) cart.put(item, left);
            else cart.remove(item);
            return new JsonPrimitive(1);
        });
        s.on("market.replaceCartItem", p -> {
            Map<Integer, Integer> cart = cart(st, p);
            int item = p.getInt("old_item_id");
            JsonObject replacement = find(st, -shop(p) + "_" + p.getInt("item_id"));
            Integer quantity = cart.remove(item);
            if (quantity == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: item is not in the cart");
            cart.put(p.getInt("item_id"), p.getInt("amount", quantity));
            return good(st, replacement, p.userId(), 0);
        });
        s.on("market.getOrderSettings", p -> {
            JsonObject settings = new JsonObject();
            for (Map.Entry<String, String> e : st.orderSettings.getOrDefault(p.userId() + ":" + shop(p), new LinkedHashMap<>()).entrySet()) {
                settings.addProperty(e.getKey(), e.getValue());
            }
            return settings;
        });
        s.on("market.setOrderSettings", p -> {
            Map<String, String> settings = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : p.all().entrySet()) {
                if (!e.getKey().equals("access_token") && !e.getKey().equals("v") && !e.getKey().endsWith("_id")) settings.put(e.getKey(), e.getValue());
            }
            st.orderSettings.put(p.userId() + ":" + shop(p), settings);
            return new JsonPrimitive(1);
        });
        s.on("market.createOrder", p -> {
            Map<Integer, Integer> cart = cart(st, p);
            if (cart.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: the cart is empty");
            Map<String, String> settings = st.orderSettings.getOrDefault(p.userId() + ":" + shop(p), new LinkedHashMap<>());
            JsonObject order = new JsonObject();
            order.addProperty("id", st.nextId++);
            order.addProperty("group_id", shop(p));
            order.addProperty("user_id", p.userId());
            order.addProperty("date", System.currentTimeMillis() / 1000);
            order.addProperty("status", 0);
            order.addProperty("address", settings.get("address"));
            JsonArray items = new JsonArray();
            long total = 0;
            for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
                JsonObject good = find(st, -shop(p) + "_" + e.getKey());
                items.add(good(st, good, p.userId(), e.getValue()));
                total += Long.parseLong(good.getAsJsonObject("price").get("amount").getAsString()) * e.getValue();
            }
            order.addProperty("items_count", items.size());
            JsonObject price = new JsonObject();
            price.addProperty("amount", String.valueOf(total));
            price.addProperty("text", total / 100 + " ₽");
            order.add("total_price", price);
            order.add("items", items);
            st.orders.add(order);
            cart.clear();
            JsonObject result = new JsonObject();
            result.addProperty("order_id", order.get("id").getAsInt());
            return result;
        });
        s.on("market.getOrders", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                if (st.orders.get(i).get("user_id").getAsInt() == p.userId()) {
                    JsonObject order = st.orders.get(i).deepCopy();
                    if (!p.getBool("extended")) order.remove("items");
                    list.add(order);
                }
            }
            return AudioMethods.page(list, p);
        });
        s.on("market.getOrderItems", p -> {
            for (JsonObject order : st.orders) {
                if (order.get("id").getAsInt() == p.getInt("order_id") && order.get("user_id").getAsInt() == p.userId()) {
                    List<JsonElement> list = new ArrayList<>();
                    for (JsonElement item : order.getAsJsonArray("items")) list.add(item);
                    return AudioMethods.page(list, p);
                }
            }
            throw new ApiError(100, "One of the parameters specified was missing or invalid: order_id");
        });
    }

    /** The shop's group id, from group_id or owner_id. */
    private static int shop(Params p) throws ApiError {
        return Math.abs(p.getInt("group_id", p.getInt("owner_id", 0)));
    }

    private static Map<Integer, Integer> cart(State st, Params p) throws ApiError {
        return st.carts.computeIfAbsent(p.userId() + ":" + shop(p), k -> new LinkedHashMap<>());
    }

    private static JsonObject find(State st, String name) throws ApiError {
        JsonObject good = st.goods.get(name);
        if (good == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: item " + name);
        return good;
    }

    /** The good with the viewer's cart quantity (or the ordered quantity). */
    private static JsonObject good(State st, JsonObject good, int viewer, int ordered) {
        JsonObject json = good.deepCopy();
        int shop = -good.get("owner_id").getAsInt();
        Map<Integer, Integer> cart = st.carts.getOrDefault(viewer + ":" + shop, new LinkedHashMap<>());
        json.addProperty("cart_quantity", cart.getOrDefault(good.get("id").getAsInt(), 0));
        if (ordered > 0) json.addProperty("quantity", ordered);
        return json;
    }
}
