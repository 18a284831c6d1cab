/* Stand-in for the Firebase storage client: a small local file store. Objects are files below the folder named by the
 * system property "firebase.storage.dir" (read at each upload), by default java.io.tmpdir + "/firebase-storage". */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    static File baseDir() {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = System.getProperty("java.io.tmpdir") + File.separator + "firebase-storage";
        }
        return new File(dir);
    }
}
