/*
 * Activity that discards any saved state and closes itself as soon as it is created.
 */
package com.studio.muruli.muruli.deeplink

import android.app.Activity
import android.os.Bundle

class DeepLinkActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        finish()
    }
}
