/*
 * Saves the bitmap an ImageView shows to a newly named PNG file and returns a file-scheme Uri for
 * it, or null when the view holds no BitmapDrawable.
 */
package com.studio.muruli.muruli.implmLibs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream

object UtilityFile {
    // Writes the picture the view shows to a file the share target can read
    fun getLocalBitmapUri(context: Context, imageView: ImageView): Uri? {
        val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap ?: return null
        // Falls back to internal storage when getExternalFilesDir returns null, for example when
        // external storage is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val file = File(dir, "share_image_" + System.currentTimeMillis() + ".png")
        // PNG is lossless, so the quality of 90 has no effect; use closes the stream even if
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 90, it) }
        return Uri.fromFile(file)
    }
}
