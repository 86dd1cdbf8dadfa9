// Stand-in for Firebase Storage's UploadTask: copies the file into the storage folder, reporting progress.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;
    private final StorageReference ref;
    private final Uri uri;

    UploadTask(StorageReference ref, Uri uri) {
        this.ref = ref;
        this.uri = uri;
        // starts once the caller has added its listeners, like the real upload that runs in the background
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    /**
     * The upload runs wholly on the main thread and reads the whole file into memory first,
     * whereas the SDK uploads on a background thread and reports progress as bytes reach the
     * server.
     */
    private void run() {
        try {
            byte[] data = read();
            File target = ref.file();
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            long done = 0;
            try (OutputStream out = new FileOutputStream(target)) {
                do {
                    int n = (int) Math.min(CHUNK, data.length - done);
                    out.write(data, (int) done, n);
                    done += n;
                    progress(new TaskSnapshot(ref, done, data.length));
                } while (done < data.length);
            }
            source.setResult(new TaskSnapshot(ref, done, data.length));
        } catch (IOException | RuntimeException e) {
            source.setException(new StorageException("Upload of " + uri + " failed: " + e.getMessage(), e));
        }
    }

    private byte[] read() throws IOException {
        Application app = FirebaseStorage.application();
        InputStream in;
        if (app != null) in = app.getContentResolver().openInputStream(uri);
        else if ("file".equals(uri.getScheme())) in = new FileInputStream(uri.getPath());
        else throw new IOException("No content resolver for " + uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        try (InputStream s = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = s.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toByteArray();
        }
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
