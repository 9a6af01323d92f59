// Part of the stand-in for the clinic's backend server: the in-memory state, loaded from
// seed.json at start and changed only by the calls the server answers.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The whole state is one JSON tree: each top-level array of seed.json is a collection of
 * entities (JsonObject) whose field names follow the app's beans where they can. Everything is
 * guarded by the server's single lock.
 */
final class State {
    final JsonObject root;

    private State(JsonObject root) {
        this.root = root;
    }

    static State loadSeed() {
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json missing from the classpath");
            JsonElement e = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            State st = new State(e.getAsJsonObject());
            st.anchorTimes(st.root, System.currentTimeMillis());
            return st;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    /**
     * Seed times are offsets from the start: non-zero numbers in fields named ...Time become
     * absolute milliseconds, and bookDate "+N HH:mm" becomes a date N days after today.
     */
    private void anchorTimes(JsonElement e, long start) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) anchorTimes(x, start);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (java.util.Map.Entry<String, JsonElement> m : o.entrySet()) {
                JsonElement v = m.getValue();
                if (m.getKey().endsWith("Time") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    long off = v.getAsLong();
                    if (off != 0) m.setValue(new com.google.gson.JsonPrimitive(start + off));
                } else if ("bookDate".equals(m.getKey()) && v.isJsonPrimitive() && v.getAsString().startsWith("+")) {
                    String[] parts = v.getAsString().substring(1).split(" ");
                    java.time.LocalDate day = java.time.LocalDate.now(Times.ZONE).plusDays(Long.parseLong(parts[0]));
                    m.setValue(new com.google.gson.JsonPrimitive(day + " " + (parts.length > 1 ? parts[1] : "09:00")));
                } else {
                    anchorTimes(v, start);
                }
            }
        }
    }

    JsonArray coll(String name) {
        return Json.array(root, name);
    }

    List<JsonObject> all(String name) {
        return Json.objects(coll(name));
    }

    JsonObject obj(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(name, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    /** The entity of the collection whose field equals value (compared as text), or null. */
    JsonObject find(String name, String field, Object value) {
        String v = String.valueOf(value);
        for (JsonObject o : all(name)) {
            if (v.equals(Json.str(o, field))) return o;
        }
        return null;
    }

    JsonObject byId(String name, long id) {
        return find(name, "id", id);
    }

    /** A fresh id for the collection: one more than the largest id ever handed out there. */
    long nextId(String name) {
        JsonObject seq = obj("_sequences");
        long max = Json.lng(seq, name, 0);
        for (JsonObject o : all(name)) max = Math.max(max, Json.lng(o, "id"));
        long id = max + 1;
        seq.addProperty(name, id);
        return id;
    }

    JsonObject add(String name, JsonObject entity) {
        coll(name).add(entity);
        return entity;
    }

    boolean remove(String name, JsonObject entity) {
        JsonArray a = coll(name);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == entity) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }
}
