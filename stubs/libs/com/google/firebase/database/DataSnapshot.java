// Stand-in for Firebase Realtime Database (not served on Maven Central): the immutable value of a
// location at the time of an event. Beans are mapped with Gson by their field names.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public Object getValue() {
        return plainValue(node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (node == null) {
            return null;
        }
        return Repo.GSON.fromJson(Repo.toJson(node), valueType);
    }

    public boolean hasChild(String path) {
        Object current = node;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                current = current instanceof Map ? ((Map<?, ?>) current).get(segment) : null;
            }
        }
        return current != null;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.path.length == 0 ? null : ref.path[ref.path.length - 1];
    }

    private static Object plainValue(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), plainValue(entry.getValue()));
            }
            return copy;
        }
        return node;
    }
}
