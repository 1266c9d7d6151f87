/* Part of the stand-in for Firebase Realtime Database: the value of one node, see FirebaseDatabase. */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String k : DatabaseReference.split(path)) {
            Object v = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(k) : null;
            snapshot = new DataSnapshot(k, v);
        }
        return snapshot;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    /** Numbers turn into the asked type; a node fills a class with a no-argument constructor. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
        }
        if (!(value instanceof Map)) return type.cast(value);
        if (type.isAssignableFrom(HashMap.class)) return new HashMap<>((Map<?, ?>) value);
        try {
            // A class with no no-argument constructor fails here with IllegalStateException, where
            // Firebase throws its DatabaseException.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Field field;
                try {
                    // Only declared fields, private ones included, are matched by key, and
                    // unmatched keys are skipped silently. Firebase also maps through public
                    // getters and setters and logs a warning for a key it cannot place.
                    field = type.getDeclaredField((String) e.getKey());
                } catch (NoSuchFieldException extra) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, convert(e.getValue(), field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot convert to " + type.getName(), e);
        }
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
