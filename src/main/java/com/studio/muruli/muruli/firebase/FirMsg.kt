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

class FirMsg : FirebaseMessagingService() {

    val TAG = "FBMsg"
    override fun onMessageReceived(p0: RemoteMessage?) {
        super.onMessageReceived(p0)

        showNotification(p0)


    }

    fun showNotification(mes : RemoteMessage?){
        try {
            val map = mes!!.data
            val title = map["title"]
            val content = map["content"]
            val imgUrl = map["imgUrl"]
            Log.e(TAG,title)
            Log.e(TAG,content)
            Log.e(TAG,imgUrl)
            val resultIntent = Intent(applicationContext, AppNotificationActivity::class.java)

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

            val noti_utils = NotificationUtils(this)

            noti_utils.showBigNotificationWithImage(this, mBuilder,title!!,content!!,imgUrl!!,resultPendingIntent)
        }catch (e :Exception){
            Log.e(TAG,e.toString())
        }

    }

}
