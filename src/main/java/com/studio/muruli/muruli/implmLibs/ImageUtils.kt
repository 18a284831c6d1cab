/*
 * Shrinks an image file with power-of-two subsampling until its longer side is at most 1280
 * pixels, then re-encodes it as JPEG at quality 80.
 */
package com.studio.muruli.muruli.implmLibs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

object ImageUtils {
    private const val MAX_SIDE = 1280

    // Reads the image at path, halves it until it fits MAX_SIDE and returns it as JPEG bytes
    fun compressImage(path: String): ByteArray? {
        val options = BitmapFactory.Options()
        // The first pass reads only the size and allocates no pixels; a non-positive size means
        // the file is unreadable, so null is returned.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        options.inSampleSize = 1
        // Example: for 5000x3000, 5000 > 1280 doubles the sample size to 2 (2500 is still too
        // big), then to 4 (1250 fits), so the image is decoded at 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        bitmap.recycle()
        return out.toByteArray()
    }
}
