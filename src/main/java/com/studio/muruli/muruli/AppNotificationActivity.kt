/*
 * Displays a screen built only from the app_notification_activity layout, with no logic beyond
 * inflating it.
 */
package com.studio.muruli.muruli

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class AppNotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_notification_activity)
    }
}
