/*
 * Posts a system notification for a title and message, and adds a downloaded picture when one can
 * be fetched. The public method posts a Picasso load of the image URL to the main looper. The
 * Target it passes calls showBigNotification with the bitmap on success, or showSmallNotification
 * on failure. Both private builders configure the caller's NotificationCompat.Builder and post the
 * result through NotificationManager, using the current time cut to an Int as the ID. The
 * companion's pendingTargets set holds each Target until one of its callbacks runs.
 */
package com.studio.muruli.muruli

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.support.v7.content.res.AppCompatResources

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.Date

class NotificationUtils(context: Context) {
        companion object {
            /**
             * Shared by all instances; it is only added to and removed from inside the main-looper
             * post and Picasso's Target callbacks.
             */
            private val pendingTargets = HashSet<Target>()
        }

        /**
         * Supplies resources and the NotificationManager; the public method's own context
         * parameter serves only the Picasso request and its drawables.
         */
        var mContext:Context = context


        /**
         * Showing notification with text only

         */
        private fun showSmallNotification(mBuilder: NotificationCompat.Builder, icon: Int, title: String, message: String, resultPendingIntent: PendingIntent) {

            val inboxStyle = NotificationCompat.InboxStyle()
            inboxStyle.setSummaryText(message)
            inboxStyle.addLine(message)

            // This is the fallback path when the image fails, so the message still reaches the
            // user as text only.
            val notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setStyle(inboxStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, icon))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setPriority(Notification.PRIORITY_MAX)
                    .build()

            val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Date().time is in milliseconds, and toInt() keeps only its low 32 bits, so the ID
            // can be negative. For example, 1,000,000,000,000 becomes -727,379,968. Two posts in
            // the same millisecond share an ID, and the second replaces the first.
            notificationManager.notify(Date().time.toInt(), notification)
        }

        /**
         * Showing notification with text and image

         */
        private fun showBigNotification(bitmap: Bitmap, mBuilder: NotificationCompat.Builder, icon: Int, title: String, message: String, resultPendingIntent: PendingIntent) {
            // When expanded, the notification shows the downloaded bitmap, with the title above it
            // and the message as the summary.
            val bigPictureStyle = NotificationCompat.BigPictureStyle()
            bigPictureStyle.setBigContentTitle(title)
            bigPictureStyle.bigPicture(bitmap)
            bigPictureStyle.setSummaryText(message)

            val notification = mBuilder.setSmallIcon(icon).
                    setTicker(title).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title).setDefaults(Notification.DEFAULT_SOUND)
                    .setStyle(bigPictureStyle)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, icon))
                    .setContentText(message)
                    .setPriority(Notification.PRIORITY_MAX)
                    .addAction(R.drawable.ic_gallery,"View",resultPendingIntent)
                    .setAutoCancel(true)
                    .build()

            val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Uses the same time-derived ID scheme as the text-only path.
            notificationManager.notify(Date().time.toInt(), notification)
        }

        /**
         * Method  to display image in bignotification
         */
        fun showBigNotificationWithImage(context: Context, mBuilder: NotificationCompat.Builder, title: String, message: String, imgUrl: String, resultPendingIntent: PendingIntent) {

            // Posting to the main looper lets callers on any thread use this method; it returns at
            // once, and the notification appears only after the load ends.
            val mainHandler = Handler(Looper.getMainLooper())

            mainHandler.post {
                // The launcher icon serves as both placeholder and error drawable; neither reaches
                // the notification, since only the callbacks below post one.
                Picasso.with(context).load(imgUrl)
                        .placeholder(AppCompatResources.getDrawable(context, R.mipmap.ic_launcher))
                        .error(AppCompatResources.getDrawable(context, R.mipmap.ic_launcher)!!)
                        .into(object : Target {
                            // Picasso holds a Target only weakly; this keeps it until it is called.
                            init { pendingTargets.add(this) }
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                // Drops the strong reference first, so finished loads do not pile
                                // up in the shared set.
                                pendingTargets.remove(this)
                                // A null bitmap here would throw at the !! before any notification
                                // is posted.
                                showBigNotification(bitmap!!, mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent)
                            }

                            // Any load failure, such as a bad URL or a network error, falls back
                            // to the text-only notification.
                            override fun onBitmapFailed(errorDrawable: Drawable?) {
                                pendingTargets.remove(this)
                                showSmallNotification(mBuilder, R.mipmap.ic_launcher, title, message, resultPendingIntent)
                            }

                            // Nothing is posted before the load finishes; only the two callbacks
                            // above produce a notification.
                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                            }
                        })
            }
        }
}
