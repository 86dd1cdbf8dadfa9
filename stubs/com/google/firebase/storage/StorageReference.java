// Stand-in for Firebase Storage's StorageReference: a path under the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String s : pathString.split("/")) if (!s.isEmpty()) p.append('/').append(s);
        return new StorageReference(storage, p.toString());
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(new StorageException("Object does not exist at location " + path));
        // Gives a file Uri of the local copy, where the SDK gives an https download URL.
        return Tasks.forResult(Uri.fromFile(f));
    }

    File file() {
        return new File(storage.folder(), path);
    }

    @Override
    public String toString() {
        return "gs://local" + path;
    }
}
