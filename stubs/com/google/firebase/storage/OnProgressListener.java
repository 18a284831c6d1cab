/* Stand-in for the Firebase storage progress listener: told how far a storage task has got. */
package com.google.firebase.storage;

public interface OnProgressListener<TProgress> {
    void onProgress(TProgress snapshot);
}
