/*
 * Logs a fixed message under the owning activity's tag when the attached task succeeds.
 */
package com.studio.muruli.muruli.admin

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

class UploadSuccessListener(val owner: MaterialDialogOkayListener) : OnSuccessListener<Void> {
    override fun onSuccess(it: Void?) {
        Log.d(owner.activity.TAG, "Task Images success")
    }

}
