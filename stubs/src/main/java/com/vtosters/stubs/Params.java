package com.vtosters.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The arguments of one call, and the user its token signs in. */
public class Params {
    private final Map<String, String> args;
    private final Integer userId;

    public Params(Map<String, String> args, Integer userId) {
        this.args = args;
        this.userId = userId;
    }

    public String get(String name) throws ApiError {
        String value = args.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name + " is undefined");
        }
        return value;
    }

    public String get(String name, String def) {
        String value = args.get(name);
        return value == null || value.isEmpty() ? def : value;
    }

    public int getInt(String name) throws ApiError {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name + " not integer");
        }
    }

    public int getInt(String name, int def) throws ApiError {
        return args.containsKey(name) && !args.get(name).isEmpty() ? getInt(name) : def;
    }

    public boolean getBool(String name) {
        String value = args.get(name);
        return "1".equals(value) || "true".equals(value);
    }

    /** A comma-separated list of ids; empty when absent. */
    public List<Integer> getInts(String name) throws ApiError {
        List<Integer> ids = new ArrayList<>();
        for (String id : get(name, "").split(",")) {
            if (id.trim().isEmpty()) continue;
            try {
                ids.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(100, "One of the parameters specified was missing or invalid: " + name);
            }
        }
        return ids;
    }

    /** The signed-in user; calls without a valid token fail with error 5. */
    public int userId() throws ApiError {
        if (userId == null) throw new ApiError(5, "User authorization failed: no access_token passed.");
        return userId;
    }

    public Params with(Map<String, String> otherArgs) {
        return new Params(otherArgs, userId);
    }
}
