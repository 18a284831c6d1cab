/*
 * Holds process-wide values in one object: fixed string keys and numbers, plus mutable Firebase
 * auth, user, database and storage references. The mutable fields start null or false until some
 * caller assigns them.
 */
package com.studio.muruli.muruli

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.StorageReference

object MuruliConstants {
    val ACTION_DEEP_LINK_COMPLEX = "deep_link_complex"
    /**
     * These vars are shared by every reader in the process, so each nullable one must be checked
     * before use.
     */
    var mUid:String? = null
    var mauth:FirebaseAuth? = null
    var user:FirebaseUser? = null
    var signedIn:Boolean = false

    val REQUESTCODE_REQUEST_UPLOADATTACH = 6012

    var rootDbRef: DatabaseReference? = null

    var allMediaRef: DatabaseReference? = null

    var mediaStorageRef:StorageReference? = null
    var rootStorageRef:StorageReference? = null

    var allMovingImageRef: DatabaseReference? = null


    val MEDIA_DESTINATION = "media"
    val FILEUPLOADSTORAGEREFPATHSTRING = "FILEUPLOADSTORAGEREFPATHSTRING"

    val FAMETHOD = "FAMETHOD"

    val UPLOADINTENT= "UPLOADINTENT"

    val UPLOAD_INTENT_DELAY = 50

}
