package com.studio.muruli.muruli

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.iid.FirebaseInstanceId
import com.studio.muruli.muruli.activities.MainActivity
import com.studio.muruli.muruli.firebase.FBMessage
import com.studio.muruli.muruli.firebase.FirebaseIDService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun start() = freshBackend()

    private fun deliver(vararg data: Pair<String, String>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        for ((key, value) in data) intent.putExtra(key, value)
        Robolectric.buildService(FBMessage::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun messageWithPicturePostsBigPictureNotificationThatOpensTheApp() {
        val picture = File(context.cacheDir, "push.png")
        FileOutputStream(picture).use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        deliver("title" to "New album", "content" to "Photos from the shoot", "imgUrl" to Uri.fromFile(picture).toString())
        waitUntil { notifications.isNotEmpty() }
        val shown = notifications.single()
        assertEquals("New album", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Photos from the shoot", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE))
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(AppNotificationActivity::class.java.name, tap.component!!.className)
        assertTrue(Robolectric.buildActivity(AppNotificationActivity::class.java, tap).setup().get().window.decorView.isShown)
    }

    @Test
    fun pictureThatFailsStillPostsTheTextAndNoTitlePostsNothing() {
        deliver("title" to "News", "content" to "Text only", "imgUrl" to "file:///missing/picture.png")
        waitUntil { notifications.isNotEmpty() }
        val shown = notifications.single()
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Text only", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertNull(shown.extras.get(Notification.EXTRA_PICTURE))
        deliver("content" to "no title", "imgUrl" to "file:///missing/picture.png")
        Thread.sleep(200)
        idle()
        assertEquals(1, notifications.size)
    }

    @Test
    fun tokenRefreshLogsTheTokenTheAppUses() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val appToken = ShadowLog.getLogsForTag("Tocken").last().msg
        Robolectric.buildService(FirebaseIDService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        assertEquals("Refreshed token: $appToken", ShadowLog.getLogsForTag("FirebaseIDService").last().msg)
        assertEquals(FirebaseInstanceId.getInstance().token, appToken)
    }
}
