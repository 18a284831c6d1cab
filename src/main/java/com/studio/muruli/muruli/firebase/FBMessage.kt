/*
 * Turns each incoming Firebase Cloud Messaging message into a notification. onMessageReceived
 * hands the message to showNotification, then logs the whole message. showNotification reads the
 * title, content and imgUrl entries from the data payload. It builds a PendingIntent that opens
 * AppNotificationActivity and passes it, with a fresh NotificationCompat builder, to
 * NotificationUtils to show a large image notification.
 */
package com.studio.muruli.muruli.firebase

import android.app.PendingIntent
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.studio.muruli.muruli.AppNotificationActivity
import com.studio.muruli.muruli.NotificationUtils

class FBMessage : FirebaseMessagingService() {
    val TAG = "FBMsg"
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        showNotification(remoteMessage)
        Log.e(TAG,remoteMessage.toString())

    }

    fun showNotification(remoteMessage : RemoteMessage?){
        try {
            val map = remoteMessage!!.data
            val title = map["title"]
            val content = map["content"]
            val imgUrl = map["imgUrl"]
            Log.e(TAG,title)
            Log.e(TAG,content)
            Log.e(TAG,imgUrl)
            val resultIntent = Intent(applicationContext, AppNotificationActivity::class.java)

            // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse the same
            // PendingIntent, updating it rather than creating another.
            val resultPendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )

            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(AppNotificationActivity::class.java)
            stackBuilder.addNextIntent(resultIntent)

            val mBuilder = NotificationCompat.Builder(applicationContext)

            val notificationUtils = NotificationUtils(this)

            // A null message or a missing title, content or imgUrl entry makes a !! throw. The
            // catch below only logs that exception, so no notification is shown for that message.
            notificationUtils.showBigNotificationWithImage(this, mBuilder,title!!,content!!,imgUrl!!,resultPendingIntent)
        }catch (e :Exception){
            Log.e(TAG,e.toString())
        }

    }


}
