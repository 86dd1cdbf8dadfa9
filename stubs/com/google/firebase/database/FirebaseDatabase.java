// Stand-in for Firebase Realtime Database (firebase-database): one in-memory tree shared by the whole app.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Repo repo = new Repo();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Empties the tree and drops every listener; for tests. */
    public static void reset() {
        INSTANCE.repo.clear();
    }
}
