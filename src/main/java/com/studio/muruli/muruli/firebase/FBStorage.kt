/*
 * Uploads an image's bytes to Firebase Storage and records the result in the database, reporting
 * each stage through one status notification. The constructor resolves the target storage
 * reference from the shared root that initStorage sets, so initStorage must run first. When the
 * inherited task delivers its bytes to onPostExecute, the upload starts. Three listeners then
 * update the notification on failure, on success and on progress. On success, a MuruliShareMedia
 * record holding the download URL is saved under one of two shared database references, chosen by
 * uploadForHome.
 */
package com.studio.muruli.muruli.firebase

import android.app.NotificationManager
import android.content.Context
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.studio.muruli.muruli.MuruliConstants
import com.studio.muruli.muruli.R
import com.studio.muruli.muruli.dbDetails.MediaType
import com.studio.muruli.muruli.dbDetails.MuruliShareMedia
import com.studio.muruli.muruli.implmLibs.ImageCompressionAsyncTask

import java.util.Date

import org.joda.time.DateTime

class FBStorage(context: Context, path : String?, uploadForHome:Boolean,
                mediaShare: MuruliShareMedia) : ImageCompressionAsyncTask(){
    private var isUploadForHome = true
    val TAG = "FireBaseStorage"
    var mediaShare = MuruliShareMedia()
    private var uploadStrRef : StorageReference? = null
    private var context : Context? = null

    init {
        // A null path throws here. If the shared root is still null, uploadStrRef stays null, and
        // the later safe calls silently skip the upload and all of its listeners.
        uploadStrRef = MuruliConstants.rootStorageRef?.child(path!!)
        isUploadForHome = uploadForHome
        this.context = context
        this.mediaShare = mediaShare
    }

    companion object {
        var initStoragecalledAlready = false
        /**
         * Points the shared root at the default Firebase Storage bucket each time it is called,
         * and always returns true.
         */
        fun initStorage():Boolean{
            if(!initStoragecalledAlready){

            }
            MuruliConstants.rootStorageRef = FirebaseStorage.getInstance().reference


            return true
        }
    }
    override fun onPostExecute(imageBytes: ByteArray?) {
        // Current milliseconds truncated to Int serve as the notification id. Every later notify
        // in this upload replaces the same notification, while uploads started in different
        // milliseconds get separate ones.
        val id = Date().time.toInt()
        // The context must be non-null, because a null context makes this cast throw.
        val notificationMngr = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(context)
        builder.setContentTitle(context?.getString(R.string.app_name))
                .setContentText(context?.getString(R.string.upload_in_progress))
                .setSmallIcon(R.drawable.ic_cloud_upload_black_24dp)
        // No picture was read, so nothing is uploaded and the failure is shown
        if (imageBytes == null) {
            notificationMngr.notify(id, builder.setContentText(context?.getString(R.string.upload_failed)).build())
            return
        }
        val uploadTask = uploadStrRef?.putBytes(imageBytes)
        uploadTask?.resume()
        // Shows an indeterminate bar until the first progress event reports a real percentage.
        builder.setProgress(100,0,true)
        // Issues the notification
        notificationMngr.notify(id, builder.build())
        // Holds the last percentage shown. The progress listener captures it, so the notification
        // is reissued only when the whole-number percent changes.
        var progress = 0
        uploadTask?.addOnFailureListener {
                    builder.setContentText(context?.getString(R.string.upload_failed))
                            .setProgress(0,0,false)
                    // Issues the notification
                    notificationMngr.notify(id, builder.build())
                }
                ?.addOnSuccessListener {
                    builder.setContentText(context?.getString(R.string.upload_success))
                            .setProgress(0,0,false)
                    // Issues the notification
                    notificationMngr.notify(id, builder.build())

                    // Marks the record active and stamps it with its download URL and creation
                    // time in milliseconds before it is written.
                    mediaShare.isActive = true
                    mediaShare.mediaURL = it.downloadUrl?.toString()
                    mediaShare.createdOn = DateTime().millis
                    // Home uploads are stored under a new push key of allMediaRef, tagged as an
                    // image. All other uploads are pushed to allMovingImageRef, and their
                    // mediaType is left unchanged. If the chosen reference is null, nothing is
                    // written, even though the success notification has already been shown.
                    if(isUploadForHome){
                        if (MuruliConstants.allMediaRef != null) {
                            mediaShare.mediaType = MediaType.TYPEIMAGE.toString()
                            MuruliConstants.allMediaRef?.child(MuruliConstants.allMediaRef?.push()?.key)?.setValue(mediaShare)
                                    ?.addOnSuccessListener {
                                        Log.d(TAG,"Task Images success")
                                    }
                                    ?.addOnFailureListener {
                                        Log.d(TAG,"Task Images fail")
                                    }
                        }
                    }else if (MuruliConstants.allMovingImageRef != null) {
                        MuruliConstants.allMovingImageRef?.push()?.setValue(mediaShare)
                                ?.addOnSuccessListener {
                                    Log.d(TAG,"Task Images success")
                                }
                                ?.addOnFailureListener {
                                    Log.d(TAG,"Task Images fail")
                                }
                    }


                }?.addOnProgressListener {
                    val bytesTransferred = it.bytesTransferred.toInt()
                    val totalBytes = it.totalByteCount.toInt()
                    Log.v(TAG, "Bytes transferred: ${it.bytesTransferred}")
                    Log.v(TAG, "TotalBytes: $totalBytes")
                    Log.v(TAG, "Upload is: " + progress + "% done")
                    // Example: 512000 of 2048000 bytes gives 0.25 × 100 = 25 percent. Both counts
                    // are narrowed to Int first, so sizes above Int.MAX_VALUE wrap.
                    val latestPercentDone = (bytesTransferred.toFloat() / totalBytes * 100).toInt()
                    if (progress != latestPercentDone) {
                        progress = latestPercentDone
                        builder.setProgress(100,progress,false)
                        // Issues the notification
                        notificationMngr.notify(id, builder.build())
                        // Intermediate notification message showing % completion
                    }
                }
    }


}
