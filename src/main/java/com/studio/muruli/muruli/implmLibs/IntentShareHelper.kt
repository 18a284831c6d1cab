package com.studio.muruli.muruli.implmLibs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.studio.muruli.muruli.R

object IntentShareHelper {


    fun shareOnWhatsapp(appCompatActivity: Context, textBody: String, fileUri : Uri) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        if (!TextUtils.isEmpty(textBody)) {
            intent.putExtra(Intent.EXTRA_TEXT, textBody)
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, appCompatActivity.getString(R.string.murali_Pro) + " " + appCompatActivity.getString(R.string.murali_url))
        }

        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        try {
            appCompatActivity.startActivity(Intent.createChooser(intent,"Share via"))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }

    }
}
