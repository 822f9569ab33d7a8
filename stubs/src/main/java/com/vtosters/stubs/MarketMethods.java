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

    static void register(StubServer server) {
        State state = server.state;
        server.on("market.get", p -> {
            int owner = -shop(p);
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject good : state.goods.values()) {
                if (good.get("owner_id").getAsInt() == owner) list.add(good(state, good, p.userId(), 0));
            }
            return AudioMethods.page(list, p);
        });
        server.on("market.getById", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (String name : p.get("item_ids").split(",")) list.add(good(state, find(state, name), p.userId(), 0));
            return AudioMethods.page(list, p);
        });
        server.on("market.getCart", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : cart(state, p).entrySet()) {
                list.add(good(state, find(state, -shop(p) + "_" + e.getKey()), p.userId(), 0));
            }
            return AudioMethods.page(list, p);
        });
        server.on("market.addToCart", p -> {
            find(state, -shop(p) + "_" + p.getInt("item_id"));
            cart(state, p).merge(p.getInt("item_id"), p.getInt("amount", 1), Integer::sum);
            return new JsonPrimitive(1);
        });
        server.on("market.removeFromCart", p -> {
            Map<Integer, Integer> cart = cart(state, p);
            int item = p.getInt("item_id");
            if (!cart.containsKey(item)) throw new ApiError(100, "One of the parameters specified was missing or invalid: item is not in the cart");
            int left = cart.get(item) - p.getInt("amount", cart.get(item));
            if (left > 0) cart.put(item, left);
            else cart.remove(item);
            return new JsonPrimitive(1);
        });
        server.on("market.replaceCartItem", p -> {
            Map<Integer, Integer> cart = cart(state, p);
            int item = p.getInt("old_item_id");
            JsonObject replacement = find(state, -shop(p) + "_" + p.getInt("item_id"));
            Integer quantity = cart.remove(item);
            if (quantity == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: item is not in the cart");
            cart.put(p.getInt("item_id"), p.getInt("amount", quantity));
            return good(state, replacement, p.userId(), 0);
        });
        server.on("market.getOrderSettings", p -> form(state, p));
        server.on("market.setOrderSettings", p -> {
            Map<String, String> settings = state.orderSettings.computeIfAbsent(p.userId() + ":" + shop(p), k -> new LinkedHashMap<>());
            String option = p.get("delivery_option_id", null);
            if (option != null) settings.put("delivery_option_id", option);
            for (JsonElement o : state.orderForm.getAsJsonArray("delivery_options")) {
                for (JsonElement f : o.getAsJsonObject().getAsJsonArray("fields")) {
                    String id = f.getAsJsonObject().get("id").getAsString();
                    String value = p.get(id, null);
                    if (value != null) settings.put(id, value);
                }
            }
            return form(state, p);
        });
        server.on("market.createOrder", p -> {
            Map<Integer, Integer> cart = cart(state, p);
            if (cart.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: the cart is empty");
            Map<String, String> settings = state.orderSettings.getOrDefault(p.userId() + ":" + shop(p), new LinkedHashMap<>());
            if (settings.getOrDefault("address", "").trim().isEmpty()) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: the delivery address is empty");
            }
            int id = placeOrder(state, p.userId(), shop(p), cart, settings, System.currentTimeMillis() / 1000);
            cart.clear();
            JsonObject result = new JsonObject();
            result.addProperty("order_id", id);
            return result;
        });
        server.on("market.getOrders", p -> {
            List<JsonElement> list = new ArrayList<>();
            for (int i = state.orders.size() - 1; i >= 0; i--) {
                if (state.orders.get(i).get("user_id").getAsInt() == p.userId()) {
                    JsonObject order = state.orders.get(i).deepCopy();
                    if (!p.getBool("extended")) order.remove("items");
                    list.add(order);
                }
            }
            return AudioMethods.page(list, p);
        });
        server.on("market.getOrderItems", p -> {
            for (JsonObject order : state.orders) {
                if (order.get("id").getAsInt() == p.getInt("order_id") && order.get("user_id").getAsInt() == p.userId()) {
                    List<JsonElement> list = new ArrayList<>();
                    for (JsonElement item : order.getAsJsonArray("items")) list.add(item);
                    return AudioMethods.page(list, p);
                }
            }
            throw new ApiError(100, "One of the parameters specified was missing or invalid: order_id");
        });
        for (JsonObject o : state.orderSeed) {
            Map<Integer, Integer> items = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("items").entrySet()) items.put(Integer.parseInt(e.getKey()), e.getValue().getAsInt());
            Map<String, String> settings = new LinkedHashMap<>();
            for (String key : new String[]{"address", "phone", "comment"}) if (o.has(key)) settings.put(key, o.get(key).getAsString());
            try {
                placeOrder(state, o.get("user_id").getAsInt(), o.get("group_id").getAsInt(), items, settings, o.get("date").getAsLong());
            } catch (ApiError e) {
                throw new IllegalStateException("stub-data.json: an order names a good that is not there", e);
            }
        }
    }

    /** Places an order of [cart]'s goods (good id to amount) in the shop of group [shop]; gives its id. */
    private static int placeOrder(State state, int userId, int shop, Map<Integer, Integer> cart, Map<String, String> settings, long date) throws ApiError {
        JsonObject order = new JsonObject();
        int id = state.nextId++;
        order.addProperty("id", id);
        order.addProperty("display_order_id", shop + "-" + id);
        order.addProperty("group_id", shop);
        order.addProperty("user_id", userId);
        order.addProperty("date", date);
        order.addProperty("status", 0);
        order.addProperty("address", settings.get("address"));
        order.addProperty("phone", settings.get("phone"));
        order.addProperty("comment", settings.get("comment"));
        JsonObject group = state.groups.get(shop);
        if (group != null) order.add("group", group.deepCopy());
        JsonArray items = new JsonArray();
        long total = 0;
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            JsonObject good = find(state, -shop + "_" + e.getKey());
            items.add(good(state, good, userId, e.getValue()));
            total += Long.parseLong(good.getAsJsonObject("price").get("amount").getAsString()) * e.getValue();
        }
        order.addProperty("items_count", items.size());
        order.add("total_price", price(total));
        order.add("items", items);
        state.orders.add(order);
        return id;
    }

    /** A price of [amount] hundredths of a rouble. */
    private static JsonObject price(long amount) {
        JsonObject currency = new JsonObject();
        // The currency is always the rouble in this stub, whereas VK gives each shop's own
        // currency.
        currency.addProperty("id", 643);
        currency.addProperty("name", "RUB");
        JsonObject price = new JsonObject();
        price.addProperty("amount", String.valueOf(amount));
        price.add("currency", currency);
        price.addProperty("text", amount / 100 + " \u20bd");
        return price;
    }

    /**
     * The shop's order form with the user's values in its fields, the chosen way of delivery and
     * the price of the cart.
     */
    private static JsonObject form(State state, Params p) throws ApiError {
        Map<String, String> settings = state.orderSettings.getOrDefault(p.userId() + ":" + shop(p), new LinkedHashMap<>());
        JsonObject form = state.orderForm.deepCopy();
        for (JsonElement o : form.getAsJsonArray("delivery_options")) {
            for (JsonElement f : o.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject();
                String value = settings.get(field.get("id").getAsString());
                if (value != null) field.addProperty("value", value);
            }
        }
        if (settings.containsKey("delivery_option_id")) form.addProperty("selected_delivery_option_id", settings.get("delivery_option_id"));
        long total = 0;
        for (Map.Entry<Integer, Integer> e : cart(state, p).entrySet()) {
            JsonObject good = find(state, -shop(p) + "_" + e.getKey());
            total += Long.parseLong(good.getAsJsonObject("price").get("amount").getAsString()) * e.getValue();
        }
        JsonObject line = new JsonObject();
        line.addProperty("text", "Total");
        line.add("price", price(total));
        JsonArray prices = new JsonArray();
        prices.add(line);
        form.add("prices", prices);
        return form;
    }

    /** The shop's group id, from group_id or owner_id. */
    private static int shop(Params p) throws ApiError {
        return Math.abs(p.getInt("group_id", p.getInt("owner_id", 0)));
    }

    private static Map<Integer, Integer> cart(State state, Params p) throws ApiError {
        return state.carts.computeIfAbsent(p.userId() + ":" + shop(p), k -> new LinkedHashMap<>());
    }

    private static JsonObject find(State state, String name) throws ApiError {
        JsonObject good = state.goods.get(name);
        if (good == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: item " + name);
        return good;
    }

    /** The good with the viewer's cart quantity (or the ordered quantity). */
    private static JsonObject good(State state, JsonObject good, int viewer, int ordered) {
        JsonObject json = good.deepCopy();
        int shop = -good.get("owner_id").getAsInt();
        Map<Integer, Integer> cart = state.carts.getOrDefault(viewer + ":" + shop, new LinkedHashMap<>());
        json.addProperty("cart_quantity", cart.getOrDefault(good.get("id").getAsInt(), 0));
        if (ordered > 0) json.addProperty("quantity", ordered);
        return json;
    }
}
