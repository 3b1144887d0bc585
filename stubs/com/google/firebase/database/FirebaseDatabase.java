package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase realtime database (an outside service): an in-memory tree of maps,
 * lists, strings, numbers and booleans. A database whose URL is a file: URL starts from that
 * JSON file; without a URL it starts from the data file named by the system property
 * "soltator.firebase.data" (default stubs/firebase/database.json, when it exists). References
 * write with setValue and listeners hear each change on the main thread.
 */
public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();
    static final Gson gson = new Gson();

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Object[]> listeners = new ArrayList<>();

    /** One database per URL; the new tree starts from the URL's file or the data file. */
    public static synchronized FirebaseDatabase getInstance(FirebaseApp app, String url) {
        String key = url == null ? "" : url;
        FirebaseDatabase database = instances.get(key);
        if (database == null) {
            database = new FirebaseDatabase();
            File data = url == null ? new File(System.getProperty("soltator.firebase.data", "stubs/firebase/database.json"))
                    : url.startsWith("file:") ? new File(URI.create(url)) : null;
            if (data != null && (url != null || data.exists())) {
                try (Reader reader = new FileReader(data)) {
                    Object tree = plain(JsonParser.parseReader(reader));
                    if (tree instanceof Map) {
                        database.root.putAll((Map<String, Object>) tree);
                    }
                } catch (Exception e) {
                    throw new DatabaseException("Could not read " + data + ": " + e);
                }
            }
            instances.put(key, database);
        }
        return database;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String part : split(path)) {
            // Only maps are walked, so a path that goes through a list, such as an index under an
            // array value, reads null; Firebase keeps arrays as children keyed by index and reads
            // them by path.
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    synchronized void write(String path, Object value) {
        String[] parts = split(path);
        Map<String, Object> node = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(parts[i], child);
            }
            node = (Map<String, Object>) child;
        }
        // Empty maps and lists are stored as given, and removing a last child leaves an empty map
        // behind; Firebase keeps no empty nodes, so they read as null there.
        Object plainValue = value == null ? null : plain(gson.toJsonTree(value));
        if (parts.length == 0) {
            root.clear();
            if (plainValue instanceof Map) {
                root.putAll((Map<String, Object>) plainValue);
            }
        } else if (plainValue == null) {
            node.remove(parts[parts.length - 1]);
        } else {
            node.put(parts[parts.length - 1], plainValue);
        }
        for (Object[] entry : new ArrayList<>(listeners)) {
            String listened = (String) entry[0];
            if (within(listened, path) || within(path, listened)) {
                deliver(listened, (ValueEventListener) entry[1]);
            }
        }
    }

    /** Posts a snapshot of the value as it is now. */
    void deliver(String path, ValueEventListener listener) {
        Object value;
        synchronized (this) {
            value = plain(gson.toJsonTree(read(path)));
        }
        DataSnapshot snapshot = new DataSnapshot(path, value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static String[] split(String path) {
        // Any key is accepted here; Firebase throws DatabaseException for paths containing '.',
        // '#', '$', '[' or ']'.
        String trimmed = path == null ? "" : path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    private static boolean within(String inner, String outer) {
        String a = String.join("/", split(inner)) + "/";
        String b = String.join("/", split(outer)) + "/";
        return b.equals("/") || a.startsWith(b);
    }

    /** Turns JSON into the plain values the database holds: whole numbers become Long. */
    static Object plain(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(plain(e));
            }
            return list;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            double d = element.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) element.getAsLong() : (Object) d;
        }
        return element.getAsString();
    }
}
