/*
 * On every token refresh, reads the current instance ID token, logs it, and hands it to a
 * registration step that does nothing.
 */
package com.studio.muruli.muruli.firebase

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token

        // The !! throws if no token is available yet.
        Log.d(TAG, "Refreshed token: " + refreshedToken!!)
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String) {
        // No server registration is done.
    }

    companion object {

        private var TAG = "FirebaseIDService"
    }
}
