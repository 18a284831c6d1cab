/* Stand-in for the Firebase storage upload task: writes the bytes to the object's file in the stand-in's local file
 * store when created (on the calling thread), then, from a post to the main looper, reports progress (all bytes
 * sent) and completes with a snapshot whose download URL is the file's Uri; a write error fails it with a
 * StorageException. */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final byte[] bytes;
    private boolean started;

    UploadTask(StorageReference reference, byte[] bytes) {
        this.reference = reference;
        this.bytes = bytes;
        start();
    }

    /** The upload already started with putBytes, so this does nothing more and returns false. */
    public boolean resume() {
        return start();
    }

    private synchronized boolean start() {
        if (started) {
            return false;
        }
        started = true;
        TaskSnapshot done = null;
        Exception error = null;
        try {
            File file = reference.localFile();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Could not create " + dir);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            done = new TaskSnapshot(bytes.length, bytes.length, Uri.fromFile(file));
        } catch (IOException | RuntimeException e) {
            error = new StorageException("Upload to " + reference.getPath() + " failed", e);
        }
        TaskSnapshot result = done;
        Exception failure = error;
        postToMain(() -> {
            if (failure != null) {
                fail(failure);
            } else {
                reportProgress(result);
                succeed(result);
            }
        });
        return true;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        /** The file's Uri (file:///...), loadable by image loaders. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
