package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the code of an execute call: "var name = expr;" statements and "return expr;", where an
 * expression is an object or array literal, a string, number or boolean, a variable with .field
 * or [index] access, or API.section.method({args}) run through the stand-in's own handlers.
 */
final class Script {
    private final StubServer server;
    private final Params params;
    private final String code;
    private final Map<String, JsonElement> vars = new HashMap<>();
    private int pos;

    private Script(StubServer server, Params params, String code) {
        this.server = server;
        this.params = params;
        this.code = code;
    }

    static JsonElement run(StubServer server, Params params, String code) throws ApiError {
        return new Script(server, params, code).statements();
    }

    /**
     * Only "var" and "return" statements are read, unlike the API's execute, whose VKScript also
     * takes if, while and arithmetic and comparison operators. This stub also sets no cap on how
     * many API calls one script makes, where the API allows 25.
     */
    private JsonElement statements() throws ApiError {
        while (true) {
            skipSpace();
            if (pos >= code.length()) return JsonNull.INSTANCE;
            String word = word();
            if (word.equals("return")) return expression();
            if (!word.equals("var")) throw error("unexpected " + word);
            String name = word();
            expect('=');
            vars.put(name, expression());
            skipSpace();
            if (pos < code.length() && code.charAt(pos) == ';') pos++;
        }
    }

    private JsonElement expression() throws ApiError {
        skipSpace();
        char c = code.charAt(pos);
        JsonElement value;
        if (c == '{') {
            pos++;
            JsonObject object = new JsonObject();
            while (!peek('}')) {
                skipSpace();
                String key = code.charAt(pos) == '"' || code.charAt(pos) == '\'' ? string() : word();
                expect(':');
                object.add(key, expression());
                if (!peek('}')) expect(',');
            }
            pos++;
            value = object;
        } else if (c == '[') {
            pos++;
            JsonArray array = new JsonArray();
            while (!peek(']')) {
                array.add(expression());
                if (!peek(']')) expect(',');
            }
            pos++;
            value = array;
        } else if (c == '"' || c == '\'') {
            value = new JsonPrimitive(string());
        } else if (c == '-' || Character.isDigit(c)) {
            int start = pos++;
            while (pos < code.length() && (Character.isDigit(code.charAt(pos)) || code.charAt(pos) == '.')) pos++;
            value = new JsonPrimitive(Double.parseDouble(code.substring(start, pos)));
            if (value.getAsDouble() == Math.rint(value.getAsDouble())) value = new JsonPrimitive(value.getAsLong());
        } else {
            String name = word();
            if (name.equals("API")) return apiCall();
            if (name.equals("true") || name.equals("false")) value = new JsonPrimitive(Boolean.parseBoolean(name));
            else if (name.equals("null")) value = JsonNull.INSTANCE;
            else if (vars.containsKey(name)) value = vars.get(name);
            else throw error("unknown variable " + name);
        }
        return access(value);
    }

    /**
     * Only .field and [index] are read. VKScript's @. operator, which picks a field from each
     * element of an array, is not read here.
     */
    private JsonElement access(JsonElement value) throws ApiError {
        while (true) {
            skipSpace();
            if (pos < code.length() && code.charAt(pos) == '.') {
                pos++;
                String field = word();
                value = value.isJsonObject() && value.getAsJsonObject().has(field) ? value.getAsJsonObject().get(field) : JsonNull.INSTANCE;
            } else if (pos < code.length() && code.charAt(pos) == '[') {
                pos++;
                JsonElement index = expression();
                expect(']');
                value = value.isJsonArray() && index.getAsInt() < value.getAsJsonArray().size() ? value.getAsJsonArray().get(index.getAsInt()) : JsonNull.INSTANCE;
            } else {
                return value;
            }
        }
    }

    private JsonElement apiCall() throws ApiError {
        StringBuilder method = new StringBuilder();
        while (peek('.')) {
            pos++;
            method.append(method.length() == 0 ? "" : ".").append(word());
        }
        expect('(');
        JsonObject args = peek(')') ? new JsonObject() : expression().getAsJsonObject();
        expect(')');
        Map<String, String> callArgs = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : args.entrySet()) {
            callArgs.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        return access(server.call(method.toString(), params.with(callArgs)));
    }

    private String string() throws ApiError {
        char quote = code.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < code.length() && code.charAt(pos) != quote) {
            char c = code.charAt(pos++);
            sb.append(c == '\\' ? code.charAt(pos++) : c);
        }
        if (pos >= code.length()) throw error("unterminated string");
        pos++;
        return sb.toString();
    }

    private String word() throws ApiError {
        skipSpace();
        int start = pos;
        while (pos < code.length() && (Character.isLetterOrDigit(code.charAt(pos)) || code.charAt(pos) == '_')) pos++;
        if (start == pos) throw error("name expected");
        return code.substring(start, pos);
    }

    private boolean peek(char c) {
        skipSpace();
        return pos < code.length() && code.charAt(pos) == c;
    }

    private void expect(char c) throws ApiError {
        if (!peek(c)) throw error("'" + c + "' expected");
        pos++;
    }

    private void skipSpace() {
        while (pos < code.length() && Character.isWhitespace(code.charAt(pos))) pos++;
    }

    private ApiError error(String what) {
        return new ApiError(12, "Unable to compile code: " + what + " at " + pos);
    }
}
