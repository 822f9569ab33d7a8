package com.vtosters.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Polls (seeded as "polls"): a poll as its viewer sees it, and the viewer's vote. */
final class PollsMethods {
    private PollsMethods() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("polls.getById", p -> st.poll(key(st, p), p.userId()));
        // One vote a user (its answers: one, or several in a poll that takes several); a closed poll takes none.
        s.on("polls.addVote", p -> {
            String key = key(st, p);
            JsonObject poll = st.polls.get(key);
            List<Integer> answerIds = new ArrayList<>(p.getInts("answer_ids"));
            if (poll.get("closed").getAsBoolean()) throw new ApiError(250, "Access to poll denied: the poll is closed");
            if (answerIds.isEmpty() || (answerIds.size() > 1 && !poll.get("multiple").getAsBoolean())) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: answer_ids");
            }
            for (int id : answerIds) {
                boolean known = false;
                for (com.google.gson.JsonElement a : poll.getAsJsonArray("answers")) known |= a.getAsJsonObject().get("id").getAsInt() == id;
                if (!known) throw new ApiError(100, "One of the parameters specified was missing or invalid: answer " + id);
            }
            synchronized (st) {
                if (st.pollVotes.computeIfAbsent(key, k -> new java.util.LinkedHashMap<>()).putIfAbsent(p.userId(), answerIds) != null) {
                    throw new ApiError(250, "Access to poll denied: already voted");
                }
            }
            return new JsonPrimitive(1);
        });
    }

    private static String key(State st, Params p) throws ApiError {
        String key = p.getInt("owner_id") + "_" + p.getInt("poll_id");
        if (!st.polls.containsKey(key)) throw new ApiError(100, "One of the parameters specified was missing or invalid: poll " + key);
        return key;
    }
}
