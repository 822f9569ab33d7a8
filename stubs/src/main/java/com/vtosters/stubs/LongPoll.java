package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The long-poll GET: /lp?act=a_check&key=KEY&ts=TS&wait=SECONDS answers {ts, updates} with the
 * user's updates after ts, waiting up to wait seconds (at most 25) for one to come.
 */
final class LongPoll {
    private LongPoll() {
    }

    /**
     * The key is fixed for each user and never expires in this stub, whereas VK issues long-poll
     * keys that expire and then answers failed 2.
     */
    static String key(int userId) {
        return "lp" + userId;
    }

    static JsonObject poll(StubServer server, Map<String, String> query) {
        State state = server.state;
        JsonObject answer = new JsonObject();
        Integer userId = null;
        for (int id : state.tokens.values()) if (key(id).equals(query.get("key"))) userId = id;
        long ts;
        try {
            ts = Long.parseLong(query.getOrDefault("ts", ""));
        } catch (NumberFormatException e) {
            ts = -1;
        }
        if (userId == null || ts < 0) {
            answer.addProperty("failed", userId == null ? 2 : 1);
            answer.addProperty("ts", state.ts);
            return answer;
        }
        long deadline = System.currentTimeMillis() + 1000L * Math.min(25, Integer.parseInt(query.getOrDefault("wait", "25")));
        synchronized (state) {
            JsonArray updates = new JsonArray();
            while (true) {
                for (State.Event e : state.events) if (e.userId == userId && e.ts > ts) updates.add(e.update);
                long left = deadline - System.currentTimeMillis();
                if (updates.size() > 0 || left <= 0) break;
                try {
                    state.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            answer.addProperty("ts", state.ts);
            answer.addProperty("pts", state.pts);
            answer.add("updates", updates);
        }
        return answer;
    }
}
