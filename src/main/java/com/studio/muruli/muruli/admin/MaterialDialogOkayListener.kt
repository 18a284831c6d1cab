/*
 * Checks the admin post dialog's fields and, once they are filled, copies them into the activity's
 * shared media object. Then it either starts an image pick or writes a text or video-link entry
 * under the all-media database reference. The checks run in a fixed order and stop at the first
 * empty field. They set an error on that field and leave the dialog open. A write's outcome goes
 * to success and failure listeners built with this instance, which read the activity through it.
 */
package com.studio.muruli.muruli.admin

import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatEditText
import android.view.View

import com.studio.muruli.muruli.MuruliConstants
import com.studio.muruli.muruli.dbDetails.MediaType

import org.joda.time.DateTime

class MaterialDialogOkayListener(internal val activity: AdminActivity, private val textToShare : AppCompatEditText, private val uploadedBy: AppCompatEditText, private val mediaType: MediaType, private val videoUrl : AppCompatEditText, private val alertDialog : AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The checks compare raw lengths, so a field of only spaces passes and is then stored
        // after trim() as an empty string.
        if(textToShare.text.toString().length == 0) {
            textToShare.error = "Share some text"
        } else if(uploadedBy.text.toString().length == 0) {
            uploadedBy.error = "Fill it with the uploader name"
        } else if(mediaType.text.contentEquals(MediaType.TYPEVTURL.toString()) && videoUrl.text.toString().length == 0) {
            videoUrl.error = "Enter the video url"
        } else {
            activity.mediaShare.shareText = textToShare.text.toString().trim()
            activity.mediaShare.uploaderUid = uploadedBy.text.toString().trim()
            alertDialog.cancel()
            when (mediaType) {
                MediaType.TYPEIMAGE -> {
                    // Set before the picker opens, so the activity's later upload can tell a
                    // home-feed image from a moving image.
                    activity.isUploadForHome = true
                    // The file name includes the current time in milliseconds, so picks made in
                    // different milliseconds get different names.
                    activity.captureImage("some_name_" + DateTime().millis + ".jpg", "Choose Image")
                }
                MediaType.TYPEVTURL -> {
                    // If the reference has not been set up, nothing is written and the dialog
                    // still closes, with no error shown.
                    if(MuruliConstants.allMediaRef != null) {
                        activity.mediaShare.isActive = true
                        activity.mediaShare.mediaURL = videoUrl.text.toString().trim()
                        activity.mediaShare.createdOn = DateTime().millis
                        activity.mediaShare.mediaType = MediaType.TYPEVTURL.toString()
                        // push() creates a new unique child key, so each post becomes its own
                        // entry; setValue writes the whole mediaShare object there.
                        MuruliConstants.allMediaRef?.child(MuruliConstants.allMediaRef?.push()?.key)?.setValue(activity.mediaShare)?.addOnSuccessListener(VideoUrlUploadSuccessListener(this))?.addOnFailureListener(VideoUrlUploadFailureListener(this))
                    }
                }
                MediaType.TYPETEXT -> {
                    if(MuruliConstants.allMediaRef != null) {
                        activity.mediaShare.isActive = true
                        // Text posts store an empty URL rather than leaving the previous value in
                        // the shared object.
                        activity.mediaShare.mediaURL = ""
                        activity.mediaShare.createdOn = DateTime().millis
                        activity.mediaShare.mediaType = MediaType.TYPETEXT.toString()
                        MuruliConstants.allMediaRef?.child(MuruliConstants.allMediaRef?.push()?.key)?.setValue(activity.mediaShare)?.addOnSuccessListener(UploadSuccessListener(this))?.addOnFailureListener(UploadFailureListener(this))
                    }
                }
            }
            alertDialog.dismiss()
        }
    }
}
