// Stand-in for Firebase Realtime Database's DatabaseReference: reads and writes one path of the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(Repo repo, String[] path) {
        super(repo, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + pathString
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        String[] sub = Repo.split(pathString);
        String[] full = Arrays.copyOf(path, path.length + sub.length);
        System.arraycopy(sub, 0, full, path.length, sub.length);
        return new DatabaseReference(repo, full);
    }

    public DatabaseReference push() {
        return child(repo.pushKey());
    }

    public String getKey() {
        return getKeyOf();
    }

    public Task<Void> setValue(Object value) {
        repo.set(path, value);
        // The returned task is already complete, unlike the SDK, where a write's task completes
        // only once the server has confirmed it.
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        repo.update(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
