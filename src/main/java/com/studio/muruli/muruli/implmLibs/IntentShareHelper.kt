/*
 * Opens a system share chooser for an image file plus a caption, using two app string resources as
 * the caption when the given text is empty.
 */
package com.studio.muruli.muruli.implmLibs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.studio.muruli.muruli.R

object IntentShareHelper {


    fun shareImage(context: Context, textBody: String, fileUri : Uri) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        if (!TextUtils.isEmpty(textBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, textBody)
        } else {
            // An empty caption falls back to the two resource strings joined by one space.
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.murali_Pro) + " " + context.getString(R.string.murali_url))
        }

        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // This overwrites the earlier text/plain type, so the intent is sent as an image share.
        intent.type = "image/*"
        try {
            context.startActivity(Intent.createChooser(intent,"Share via"))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }

    }
}
