package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/** Stand-in for a realtime-database snapshot: the value at one location when it was read. */
public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    /** The value converted to the class (fields by name), or null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        return convert(valueType);
    }

    /** The value converted to the generic type the indicator's subclass names. */
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return convert(type);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : value instanceof List ? ((List<?>) value).size() : 0;
    }

    private <T> T convert(Type type) {
        if (value == null) {
            return null;
        }
        try {
            return FirebaseDatabase.gson.fromJson(FirebaseDatabase.gson.toJsonTree(value), type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value at " + path + " to type " + type + ": " + e.getMessage());
        }
    }
}
