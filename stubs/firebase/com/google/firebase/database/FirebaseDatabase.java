// Stand-in for the Firebase Realtime Database, a hosted service not had here: an in-process tree whose child
// listeners hear adds, changes and removals on the main thread. Only the members the app calls.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final DatabaseReference root = new DatabaseReference(null, null);

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return root;
    }
}
