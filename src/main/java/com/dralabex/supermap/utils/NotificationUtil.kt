/*
 * Posts, removes and clears app notifications through NotificationManagerCompat. showNotification
 * builds an auto-cancelling, maximum-priority event notification that uses one drawable as both
 * the small and the large icon. On Android O and later it first creates a high-importance channel
 * under the given channel id, then posts the notification under the notification id. Posting again
 * with an id that is already showing replaces that notification. deleteNotification removes a
 * single notification by that id, and clearAllNotification removes all of this app's
 * notifications.
 */
package com.dralabex.supermap.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 *@ClassName NotificationUtil
 */
object NotificationUtil {
    /**
     * @param context
     * @param channelId      通知渠道ID
     * @param id      通知id
     * @param icon    小图标
     * @param title   标题
     * @param content 内容
     * @param pendingIntent 点击动作
     */
    fun showNotification(
        context: Context, channelId: String, id: Int,
        @DrawableRes icon: Int, title: String, content: String, pendingIntent: PendingIntent? = null,

    ) {
        // The pendingIntent is passed to setFullScreenIntent even when it is null. The content
        // intent is added further down only when it is non-null.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(icon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, icon))
            .setColor(Color.parseColor("#0053b3"))
            .setContentTitle(title)
            .setContentText(content)
            .setTicker(title)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setFullScreenIntent(pendingIntent,true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setWhen(System.currentTimeMillis())
        // Notification channels exist only from API 26. On older versions, the builder's priority
        // and defaults decide how the notification is presented.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH //Set the importance level
            // The channel is named after this notification's title and described by its content.
            // Calling again with an existing channel id updates that channel's name and
            // description. The platform does not change the importance of a channel once it
            // exists.
            val notificationChannel = NotificationChannel(channelId, title, importance)
            notificationChannel.description = content
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent)
        }

        //发送通知
        val notificationManager = NotificationManagerCompat.from(context)
        // The notification id decides replacement: reusing 5, for example, swaps out the
        // notification currently shown as 5.
        notificationManager.notify(id, builder.build())
    }

    fun clearAllNotification(context: Context) {
        val notificationManager = NotificationManagerCompat
            .from(context)
        // Removes every notification this app has posted, whichever id or channel it used.
        notificationManager.cancelAll()
    }

    fun deleteNotification(context: Context, id: Int) {
        val notificationManager = NotificationManagerCompat
            .from(context)
        // Has no effect if nothing with this id is showing.
        notificationManager.cancel(id)
    }
}
