package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Polls (seeded as "polls"): a poll as its viewer sees it, the viewer's vote, and a new poll of a wall. */
final class PollsMethods {
    private PollsMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("polls.getById", p -> state.poll(key(state, p), p.userId()));
        // A new poll of the user's wall or of a community's (owner_id): its question and its answers (add_answers, a
        // JSON array of 1 to 10 strings), none voted for yet; a post attaches it as "poll<owner>_<id>".
        server.on("polls.create", p -> {
            int owner = p.getInt("owner_id", p.userId());
            if (owner != p.userId() && !state.groups.containsKey(-owner)) throw new ApiError(15, "Access denied");
            String question = p.get("question");
            JsonArray given;
            try {
                given = JsonParser.parseString(p.get("add_answers")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: add_answers");
            }
            if (given.size() == 0 || given.size() > 10) throw new ApiError(100, "One of the parameters specified was missing or invalid: add_answers");
            JsonObject poll = new JsonObject();
            JsonArray answers = new JsonArray();
            for (JsonElement text : given) {
                JsonObject answer = new JsonObject();
                answer.addProperty("id", answers.size() + 1);
                answer.addProperty("text", text.getAsString());
                answers.add(answer);
            }
            poll.addProperty("owner_id", owner);
            poll.addProperty("question", question);
            poll.add("answers", answers);
            // The stub ignores is_multiple, is_anonymous and end_date, which the API's
            // polls.create takes, so a new poll here is always single-choice, public and open.
            poll.addProperty("multiple", false);
            poll.addProperty("anonymous", false);
            poll.addProperty("closed", false);
            String key;
            synchronized (state) {
                poll.addProperty("id", state.nextId++);
                key = owner + "_" + poll.get("id").getAsInt();
                state.polls.put(key, poll);
            }
            return state.poll(key, p.userId());
        });
        // One vote a user (its answers: one, or several in a poll that takes several); a closed poll takes none.
        server.on("polls.addVote", p -> {
            String key = key(state, p);
            JsonObject poll = state.polls.get(key);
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
            synchronized (state) {
                if (state.pollVotes.computeIfAbsent(key, k -> new java.util.LinkedHashMap<>()).putIfAbsent(p.userId(), answerIds) != null) {
                    throw new ApiError(250, "Access to poll denied: already voted");
                }
            }
            return new JsonPrimitive(1);
        });
    }

    private static String key(State state, Params p) throws ApiError {
        String key = p.getInt("owner_id") + "_" + p.getInt("poll_id");
        if (!state.polls.containsKey(key)) throw new ApiError(100, "One of the parameters specified was missing or invalid: poll " + key);
        return key;
    }
}
