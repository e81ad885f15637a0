// Stand-in for the Firebase Realtime Database, a hosted service not had here: an in-process tree whose child
// listeners hear adds, changes and removals on the main thread. Only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A node of the tree: its value, its children and the listeners to its children. */
public class DatabaseReference {
    private final DatabaseReference parent;
    private final String key;
    private final Map<String, DatabaseReference> children = new LinkedHashMap<>();
    private final List<ChildEventListener> listeners = new ArrayList<>();
    private Object value;

    DatabaseReference(DatabaseReference parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    public synchronized DatabaseReference child(String path) {
        DatabaseReference child = children.get(path);
        if (child == null) {
            child = new DatabaseReference(this, path);
            children.put(path, child);
        }
        return child;
    }

    public void setValue(Object newValue) {
        boolean added = value == null;
        value = newValue;
        if (parent != null) {
            parent.tell(added ? Event.ADDED : Event.CHANGED, new DataSnapshot(key, newValue));
        }
    }

    public void removeValue() {
        if (value == null) {
            return;
        }
        DataSnapshot old = new DataSnapshot(key, value);
        value = null;
        if (parent != null) {
            parent.tell(Event.REMOVED, old);
        }
    }

    /** Registers the listener; the children there already are reported to it as added. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        for (DatabaseReference child : children.values()) {
            if (child.value != null) {
                post(listener, Event.ADDED, new DataSnapshot(child.key, child.value));
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }

    private enum Event { ADDED, CHANGED, REMOVED }

    private void tell(Event event, DataSnapshot snapshot) {
        for (ChildEventListener listener : listeners) {
            post(listener, event, snapshot);
        }
    }

    private void post(final ChildEventListener listener, final Event event, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                if (event == Event.ADDED) {
                    listener.onChildAdded(snapshot, null);
                } else if (event == Event.CHANGED) {
                    listener.onChildChanged(snapshot, null);
                } else {
                    listener.onChildRemoved(snapshot);
                }
            }
        });
    }
}
