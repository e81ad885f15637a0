// Stand-in for the Firebase Realtime Database, a hosted service not had here: an in-process tree whose child
// listeners hear adds, changes and removals on the main thread. Only the members the app calls.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);
}
