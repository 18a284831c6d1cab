/* Stand-in for the Firebase storage reference: a slash path of an object in the stand-in's local file store. */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path.equals("/") ? "" : path);
        for (String part : pathString.split("/")) {
            if (part.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            if (!part.isEmpty() && !part.equals(".")) {
                joined.append('/').append(part);
            }
        }
        return new StorageReference(storage, joined.length() == 0 ? "/" : joined.toString());
    }

    /** Like "/media/x.jpg"; "/" for the root. */
    public String getPath() {
        return path;
    }

    /** Uploads the bytes to this object's file; the upload starts at once. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    File localFile() {
        return new File(FirebaseStorage.baseDir(), path.substring(1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
