// Stand-in for the Firebase Realtime Database, a hosted service not had here: an in-process tree whose child
// listeners hear adds, changes and removals on the main thread. Only the members the app calls.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
