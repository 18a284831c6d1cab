/*
 * On task failure, logs the same fixed message as UploadFailureListener under the owning
 * activity's tag.
 */
package com.studio.muruli.muruli.admin

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

class VideoUrlUploadFailureListener(val owner: MaterialDialogOkayListener) : OnFailureListener {
    override fun onFailure(it: Exception) {
        Log.d(owner.activity.TAG, "Task Images fail")
    }
}
