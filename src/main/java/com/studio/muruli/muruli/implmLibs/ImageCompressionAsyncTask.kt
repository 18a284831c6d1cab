/*
 * Compresses the image named by the first argument in the background, then hands the bytes, or
 * null when no argument is given, to subclasses.
 */
package com.studio.muruli.muruli.implmLibs

import android.os.AsyncTask

abstract class ImageCompressionAsyncTask : AsyncTask<String, Void?, ByteArray>() {
    override fun doInBackground(vararg strings: String): ByteArray? {
        return if (strings.isEmpty() || strings[0] == null) {
            null
        } else ImageUtils.compressImage(strings[0])
    }

    abstract override fun onPostExecute(imageBytes: ByteArray?)
}
