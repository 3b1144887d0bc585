package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (its data): tables of JSON records keyed by id, loaded from a
 * data file and changed by the requests the server answers. A date written "-3d" in the data file
 * is read as three days before loading.
 */
public class Store {

    private final Map<String, Map<Long, JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Long> nextIds = new LinkedHashMap<>();

    public Store(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    JsonObject record = row.getAsJsonObject();
                    resolveDates(record);
                    put(table.getKey(), record);
                }
            }
        }
    }

    /** ISO 8601 in UTC with milliseconds, the form the app's Gson reads. */
    public static String format(Date date) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(date);
    }

    public static String now() {
        return format(new Date());
    }

    private static void resolveDates(JsonObject record) {
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                    && value.getAsString().matches("-\\d+d")) {
                long days = Long.parseLong(value.getAsString().substring(1, value.getAsString().length() - 1));
                field.setValue(new JsonPrimitive(format(new Date(System.currentTimeMillis() - days * 86_400_000L))));
            } else if (value.isJsonObject()) {
                resolveDates(value.getAsJsonObject());
            }
        }
    }

    private Map<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores the record under its id, giving it the next free id when it has none. */
    public synchronized JsonObject put(String table, JsonObject record) {
        long id;
        if (record.has("id") && !record.get("id").isJsonNull()) {
            id = record.get("id").getAsLong();
        } else {
            id = nextIds.getOrDefault(table, 1L);
            record.addProperty("id", id);
        }
        nextIds.put(table, Math.max(nextIds.getOrDefault(table, 1L), id + 1));
        table(table).put(id, record);
        return record;
    }

    public synchronized JsonObject get(String table, long id) {
        return table(table).get(id);
    }

    public synchronized JsonObject remove(String table, long id) {
        return table(table).remove(id);
    }

    public synchronized List<JsonObject> all(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : table(table).values()) {
            if (test.test(record)) found.add(record);
        }
        return found;
    }

    /** The first record whose field holds the value, or null. */
    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonObject record : table(table).values()) {
            if (record.has(field) && !record.get(field).isJsonNull()
                    && record.get(field).getAsString().equals(String.valueOf(value))) {
                return record;
            }
        }
        return null;
    }

    public static long longOf(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsLong() : 0L;
    }

    public static String stringOf(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsString() : null;
    }

    public static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) array.add(item);
        return array;
    }
}
