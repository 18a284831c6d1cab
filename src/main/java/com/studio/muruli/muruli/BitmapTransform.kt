package com.studio.muruli.muruli

import android.graphics.Bitmap

import com.squareup.picasso.Transformation

/**
 * Scales a bitmap so that its longer side matches maxWidth (landscape) or maxHeight (otherwise),
 * keeping the aspect ratio.
 */
class BitmapTransform(private val maxWidth: Int, private val maxHeight: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val targetWidth: Int
        val targetHeight: Int
        var aspectRatio: Double

        //is image width greater than image height?
        if (source.width > source.height) {
            targetWidth = maxWidth
            // Example: an 800x400 source with maxWidth 200 becomes 200x100.
            aspectRatio = source.height.toDouble() / source.width.toDouble()
            targetHeight = (targetWidth * aspectRatio).toInt()
        } else {
            //image height >= image width
            targetHeight = maxHeight
            // Also taken for square images. Example: a 300x600 source with maxHeight 400 becomes
            // 200x400.
            aspectRatio = source.width.toDouble() / source.height.toDouble()
            targetWidth = (targetHeight * aspectRatio).toInt()
        }

        val result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false)
        // Picasso requires the input to be recycled when a new bitmap is returned.
        // createScaledBitmap can return the same instance when the size is unchanged, and that one
        // must stay alive.
        if (result != source) {
            source.recycle()
        }
        return result
    }

    override fun key(): String {
        // Picasso caches transformed results under this key, so equal bounds share entries.
        return "" + maxWidth + "x" + maxHeight
    }
}
