/*
 * Holds one image record; every field is nullable and defaults to null.
 */
package com.studio.muruli.muruli.dbDetails

data class MuruliImage (var isActive : Boolean? = null, var createdOn : Long? = null, var mediaURL: String? = null, var shareText : String? = null) {}
