/*
 * Holds one shared-media record; all fields default to null, and mediaType is a plain String.
 */
package com.studio.muruli.muruli.dbDetails

data class MuruliShareMedia (var isActive : Boolean? = null, var shareText : String? = null, var mediaType : String? = null, var mediaURL : String? = null, var createdOn : Long? = null, var uploaderUid : String? = null) {
}
