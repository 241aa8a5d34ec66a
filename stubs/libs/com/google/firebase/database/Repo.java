// Stand-in for Firebase Realtime Database (not served on Maven Central): the process-wide tree
// behind FirebaseDatabase. Nodes are String, Boolean, Long, Double or a key-ordered map of
// children; a write copies the maps along its path, so a node once handed to a snapshot never
// changes. Each write compares the old and new tree at every listener's location and posts the
// resulting events to the main looper, in write order.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

class Repo {
    static final Gson GSON = new Gson();

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Keys that read as 32-bit integers come first, by number; the rest follow as strings. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = intKey(a);
            Integer intB = intKey(b);
            if (intA != null && intB != null) {
                return intA.compareTo(intB);
            }
            if (intA != null) {
                return -1;
            }
            if (intB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] lastRandomChars = new int[12];

    synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (sameTime) {
            int i = 11;
            while (lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            lastRandomChars[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(id);
    }

    synchronized void setValue(String[] path, Object node) {
        Object oldRoot = root;
        root = setAt(oldRoot, path, 0, node);
        for (Registration registration : registrations) {
            Object oldNode = nodeAt(oldRoot, registration.ref.path);
            Object newNode = nodeAt(root, registration.ref.path);
            if (!Objects.equals(oldNode, newNode)) {
                registration.raise(oldNode, newNode);
            }
        }
    }

    synchronized void addValueEventListener(DatabaseReference ref, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(ref, listener, null);
        registration.raise(null, nodeAt(root, ref.path));
        if (!once) {
            registrations.add(registration);
        }
    }

    synchronized void addChildEventListener(DatabaseReference ref, ChildEventListener listener) {
        Registration registration = new Registration(ref, null, listener);
        registration.raise(null, nodeAt(root, ref.path));
        registrations.add(registration);
    }

    /** Drops the listener registered at ref's location. */
    synchronized void removeEventListener(DatabaseReference ref, Object listener) {
        for (Registration registration : registrations) {
            if (Arrays.equals(registration.ref.path, ref.path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registrations.remove(registration);
                return;
            }
        }
    }

    private static Object setAt(Object node, String[] path, int index, Object value) {
        if (index == path.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(children(node));
        }
        Object child = setAt(copy.get(path[index]), path, index + 1, value);
        if (child == null) {
            copy.remove(path[index]);
        } else {
            copy.put(path[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object nodeAt(Object node, String[] path) {
        for (String segment : path) {
            node = children(node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /** Turns a value given to setValue into a node: beans and boxed numbers go through Gson. */
    static Object toNode(Object value) {
        // Gson reads every non-transient field, private ones included, while Firebase maps a bean
        // through its public getters and public fields, so a private field with no getter is
        // stored here but not by Firebase.
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    // Keys go in unchecked here, while Firebase rejects a write whose keys hold
                    // '.', '#', '$', '[', ']' or '/' with a DatabaseException.
                    map.put(entry.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            Number number = primitive.getAsNumber();
            if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
                return number.longValue();
            }
            double d = number.doubleValue();
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return (long) d;
            }
            return d;
        }
        // A JSON array, such as one made from a List, becomes null here and so deletes the
        // location, while Firebase stores a list as children keyed 0, 1, 2 and so on.
        return null;
    }

    /** Turns a node back into JSON, for getValue(Class). */
    static JsonElement toJson(Object node) {
        if (node instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> entry : children(node).entrySet()) {
                object.add(entry.getKey(), toJson(entry.getValue()));
            }
            return object;
        }
        if (node instanceof String) {
            return new JsonPrimitive((String) node);
        }
        if (node instanceof Boolean) {
            return new JsonPrimitive((Boolean) node);
        }
        return new JsonPrimitive((Number) node);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Registration {
        final DatabaseReference ref;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;

        Registration(DatabaseReference ref, ValueEventListener valueListener, ChildEventListener childListener) {
            this.ref = ref;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Posts the events that take this location from oldNode to newNode. */
        void raise(Object oldNode, Object newNode) {
            if (valueListener != null) {
                final DataSnapshot snapshot = new DataSnapshot(ref, newNode);
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(snapshot);
                    }
                });
                return;
            }
            Map<String, Object> oldChildren = children(oldNode);
            Map<String, Object> newChildren = children(newNode);
            for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            String previousKey = null;
            for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
                final String previousChildName = previousKey;
                previousKey = entry.getKey();
                final DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                if (!oldChildren.containsKey(entry.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildAdded(snapshot, previousChildName);
                        }
                    });
                } else if (!Objects.equals(oldChildren.get(entry.getKey()), entry.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildChanged(snapshot, previousChildName);
                        }
                    });
                }
            }
        }
    }
}
