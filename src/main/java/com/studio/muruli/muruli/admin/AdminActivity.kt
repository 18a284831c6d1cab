/*
 * Admin screen for posting text, image and video-link content. Three buttons open an input dialog
 * whose submission is handled by MaterialDialogOkayListener; another button runs an image flow. In
 * that flow, captureImage gets camera and storage permission, lets the user pick an image, and
 * crops it into cacheDir with UCrop. onActivityResult then hands the cropped file's path to
 * FBStorage. isUploadForHome and mediaShare are passed on to every FBStorage upload.
 */
package com.studio.muruli.muruli.admin

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View

import butterknife.ButterKnife

import com.github.johnpersano.supertoasts.library.SuperToast
import com.google.firebase.storage.StorageReference
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.studio.muruli.muruli.MuruliConstants
import com.studio.muruli.muruli.R
import com.studio.muruli.muruli.activities.ViewAllHomeData
import com.studio.muruli.muruli.dbDetails.MediaType
import com.studio.muruli.muruli.dbDetails.MuruliShareMedia
import com.studio.muruli.muruli.firebase.FBStorage
import com.yalantis.ucrop.UCrop

import gun0912.tedbottompicker.TedBottomPicker

import java.io.File

import org.joda.time.DateTime

class AdminActivity : AppCompatActivity() {
    val TAG: String = "AdminActivity"
    /**
     * Starts true and is cleared only by the moving-image button; nothing in this class sets it
     * back, so every later crop in this activity's life uploads with false.
     */
    var isUploadForHome = true
    /**
     * The same instance goes to each FBStorage created in onActivityResult.
     */
    var mediaShare : MuruliShareMedia = MuruliShareMedia()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.admin_photo_upload_ll)
        initToolBar()

        val btnImagePick = findViewById<AppCompatButton>(R.id.choose_image)
        btnImagePick.setOnClickListener {
            showMaterialDialog(MediaType.TYPEIMAGE)
        }

        val btnMovingHomeImage = findViewById<AppCompatButton>(R.id.upload_image_forMoving)
        btnMovingHomeImage.setOnClickListener {
            // Set before the picker starts, so the flag is already false when the crop result
            // reaches onActivityResult.
            isUploadForHome = false
            // Current epoch millis keep the cache file name unique per tap; this name is the crop
            // output and becomes the tail of the storage path.
            captureImage("some_name_" + DateTime().millis + ".jpg", "Choose Image")
        }

        val btnTextUpdate = findViewById<AppCompatButton>(R.id.text_update)
        btnTextUpdate.setOnClickListener {
            showMaterialDialog(MediaType.TYPETEXT)
        }

        val btnVideoLinkUpdate = findViewById<AppCompatButton>(R.id.video_link_update)
        btnVideoLinkUpdate.setOnClickListener {
            showMaterialDialog(MediaType.TYPEVTURL)
        }

        val btnViewLastImage = findViewById<AppCompatButton>(R.id.disable_past_upadte)
        btnViewLastImage.setOnClickListener {
            startActivity(Intent(this, ViewAllHomeData::class.java))
        }
        val btnSignOut = findViewById<AppCompatButton>(R.id.sign_out)
        btnSignOut.setOnClickListener {
            // Signs out only when an auth object exists, but the activity finishes either way.
            if (MuruliConstants.mauth != null) {
                MuruliConstants.mauth!!.signOut()
                MuruliConstants.signedIn = false
            }
            this.finish()
        }

    }

    /**
     * Builds a fresh dialog on each call, wiring the close card to dismiss it and the okay button
     * to MaterialDialogOkayListener, which receives the fields, the type and the dialog.
     */
    fun showMaterialDialog(mediaType: MediaType) {

        val builder = AlertDialog.Builder(this, R.style.MuruliApp_Translucent)
        val dialogView = layoutInflater.inflate(R.layout.upload_image, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()

        val textToShare = ButterKnife.findById<AppCompatEditText>(dialogView, R.id.text_to_share)
        val uploadedBy = ButterKnife.findById<AppCompatEditText>(dialogView, R.id.uploaded_by)
        val btnOkay = ButterKnife.findById<AppCompatButton>(dialogView, R.id.btn_okay)
        val videoUrl = ButterKnife.findById<AppCompatEditText>(dialogView, R.id.video_url)


        // The video URL field is made visible only when the type's text matches TYPEVTURL's string
        // form. For other types it keeps the layout's visibility.
        if (mediaType.text.contentEquals(MediaType.TYPEVTURL.toString())) {
            videoUrl.visibility = View.VISIBLE;
        }

        val closeDialog = ButterKnife.findById<CardView>(dialogView, R.id.close_dialog)
        closeDialog.setOnClickListener {
            if (alertDialog.isShowing) {
                alertDialog.dismiss()
            }
        }

        btnOkay.setOnClickListener(MaterialDialogOkayListener(this, textToShare, uploadedBy, mediaType, videoUrl, alertDialog))

        if (!alertDialog.isShowing) {
            alertDialog.show()
        }

    }

    /**
     * Must run after setContentView, since the toolbar is looked up in the inflated layout.
     */
    fun initToolBar() {
        //Get Toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        //Custom Title
        supportActionBar?.setTitle(getString(R.string.admin))
        //Back Button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    /**
     * Asks for both permissions together. The picker opens only if all are granted; otherwise a
     * red toast shows for 1500 ms and nothing else happens.
     */
    fun captureImage(destinationFileName: String, title: String) {

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(object : MultiplePermissionsListener {

                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                        if (report.areAllPermissionsGranted()) {

                            // Peek height is half the screen, e.g. 1920 px tall gives 960 px; a
                            // picked uri is cropped straight away into cacheDir under
                            // destinationFileName.
                            val bottomSheetDialogFragment = TedBottomPicker.Builder(this@AdminActivity)
                                    .setOnImageSelectedListener { uri -> Log.d("ted", "uri: $uri"); Log.d("ted", "uri.getPath(): ${uri.path}")
                                        // The picked image is cropped into cacheDir under
                                        // destinationFileName. The result comes back through
                                        // onActivityResult with UCrop.REQUEST_CROP.
                                        UCrop.of(uri, Uri.fromFile(File(cacheDir, destinationFileName)))
                                                .start(this@AdminActivity)
                                    }
                                    .setOnErrorListener { message -> Log.e("Pic :", message) }
                                    .setPeekHeight(resources.displayMetrics.heightPixels / 2)
                                    .setTitle(title)
                                    .setOnErrorListener { message ->
                                        Log.d("TED Error", message)
                                    }
                                    .create()
                            bottomSheetDialogFragment.show(supportFragmentManager)

                        } else {
                            // print a toast
                            val toast = SuperToast(this@AdminActivity)
                            toast.setText("Enable Camera / Storage permissions to update image ")
                            toast.setFrame(3)
                            toast.setColor(AppCompatResources.getColorStateList(this@AdminActivity, R.color.md_red_400).defaultColor)
                            toast.setDuration(1500)
                            toast.show()
                        }

                    }

                    // Continues the request without showing any rationale to the user.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }
                }).check()

    }

    /**
     * Resolves a uri string to a file path. If the resolver query returns null, the uri's own path
     * is used. Otherwise the DATA column of the first row is read.
     */
    private fun getRealPathFromURI(contentURI: String): String {
        val contentUri = Uri.parse(contentURI)
        val cursor = contentResolver.query(contentUri, null, null, null, null) ?: return contentUri.path
        cursor.moveToFirst()
        val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
        return cursor.getString(idx)
    }

    /**
     * Only a RESULT_OK crop result is handled; cancelled crops and other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> if (requestCode == UCrop.REQUEST_CROP) {
                // The storage name is MEDIA_DESTINATION, "_", current millis, then the crop file's
                // last segment with no separator. For example, millis 456 and some_name_123.jpg
                // give MEDIA_DESTINATION_456some_name_123.jpg. If mediaStorageRef is null, the
                // reference and the path given to FBStorage are null.
                val reference: StorageReference? = MuruliConstants.mediaStorageRef?.child(MuruliConstants.MEDIA_DESTINATION + "_" + DateTime().millis.toString() + Uri.parse(UCrop.getOutput(data!!).toString()).lastPathSegment)
                Log.d(TAG, "uploadCameraImageUUID: " + reference)
                val fireStorage = FBStorage(this, reference?.path, isUploadForHome, mediaShare)
                // The upload runs on the local path of the cropped file, not on the uri itself.
                fireStorage.execute(getRealPathFromURI(UCrop.getOutput(data!!)!!.toString()))
            }
        }
    }

    /**
     * These four lifecycle overrides only call through to super.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
