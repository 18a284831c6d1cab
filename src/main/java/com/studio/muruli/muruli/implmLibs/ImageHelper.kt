/*
 * Turns a resource id into a Uri, so code that loads images by Uri can also load resources
 * packaged with the app.
 */
package com.studio.muruli.muruli.implmLibs

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

object ImageHelper {
    // android.resource://<package>/<type>/<name>, which ImageView and Picasso both load
    fun resourceIdToUri(context: Context, resId: Int): Uri {
        // Each name lookup throws Resources.NotFoundException for an id these resources do not
        // contain, so resId must be a real resource.
        val res = context.resources
        return Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resId))
                .appendPath(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId))
                .build()
    }
}
