// Stand-in for the Firebase Realtime Database's snapshot of one location.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** Numbers convert to the asked number type, as the database stores them as long. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (valueType == int.class || valueType == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (valueType == long.class || valueType == Long.class) return (T) Long.valueOf(n.longValue());
        }
        // Other types are cast as stored, where the real snapshot maps nested maps onto objects.
        return (T) value;
    }
}
