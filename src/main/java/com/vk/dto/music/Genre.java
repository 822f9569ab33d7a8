/*
 * Holds a genre's id and name. PARSER builds a genre from JSON and CREATOR reads one from a
 * Serializer stream, both through the two-argument constructor. The stream order is the id, then
 * the name. Equality and hashing use both fields.
 */
package com.vk.dto.music;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.data.JsonParser;

import org.json.JSONObject;

/** A music genre: the server's {id, name}. */
public class Genre extends Serializer.StreamParcelableAdapter {
    public final int id;
    public final String name;

    public Genre(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeString(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Genre && id == ((Genre) o).id && java.util.Objects.equals(name, ((Genre) o).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name);
    }

    public static final JsonParser<Genre> PARSER = new JsonParser<Genre>() {
        @Override
        public Genre parse(JSONObject json) {
            // A missing id becomes 0 and a missing name becomes an empty string.
            return new Genre(json.optInt("id"), json.optString("name"));
        }
    };

    public static final Serializer.Creator<Genre> CREATOR = new Serializer.Creator<Genre>() {
        @Override
        public Genre createFromSerializer(Serializer s) {
            // Arguments evaluate left to right, so readInt consumes the id before readString takes
            // the name.
            return new Genre(s.readInt(), s.readString());
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
