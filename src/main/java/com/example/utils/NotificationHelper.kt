/*
 * Posts two kinds of heads-up notifications: a new catalog service, and a progress or status
 * change on an order identified by an invoice number. Each show method first makes sure the shared
 * high-importance channel exists. It then builds a tap action that opens MainActivity in a fresh
 * task and posts through NotificationManagerCompat. A SecurityException from posting is caught, so
 * callers never need to handle it. The two kinds differ in PendingIntent request code and in how
 * the notification ID is chosen.
 */
package com.example.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.MainActivity
import com.example.R

object NotificationHelper {
    /**
     * Once Android creates a channel, its sound, vibration and importance belong to the user, so
     * this ID must stay the same to keep those settings.
     */
    private const val CHANNEL_ID = "acme_softworks_updates_channel"
    private const val CHANNEL_NAME = "Acme Softworks Live Updates"
    private const val CHANNEL_DESC = "Notifications for new services added and project progress updates"

    fun createNotificationChannel(context: Context) {
        // Notification channels exist only from Android 8.0 (API 26). On older versions nothing is
        // created, and the builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                description = CHANNEL_DESC
                enableVibration(true)
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showNewServiceNotification(context: Context, serviceTitle: String) {
        // Creating a channel that already exists does not create a duplicate, so calling this
        // before every post is harmless. It also ensures the channel exists even if nothing
        // created it earlier.
        createNotificationChannel(context)
        
        // Intent to open app
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed when starting from a non-activity context. CLEAR_TASK makes a tap
            // reopen the app from a fresh MainActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 keeps this PendingIntent separate from the order one, which uses 1.
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("🚀 New Service Available!")
            .setContentText("We just added '$serviceTitle' to our catalog. Tap to explore!")
            .setStyle(NotificationCompat.BigTextStyle().bigText("We just added '$serviceTitle' to our catalog. Open the app to check pricing and details."))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        try {
            // The ID is the current millisecond clock mod 10000, so it ranges from 0 to 9999. For
            // example, a clock of 1700000012345 gives 2345. Posts that land on the same remainder
            // replace each other.
            val notificationId = (System.currentTimeMillis() % 10000).toInt()
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    fun showOrderUpdateNotification(
        context: Context,
        invoiceNumber: String,
        progressPercent: Int,
        statusLabel: String,
        remarkText: String? = null
    ) {
        createNotificationChannel(context)

        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            context, 1, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A null or blank remark selects the second wording. For example, status "Testing", 80 and
        // remark "UI done" give "Status: Testing | Progress: 80%" and then a second line, "Remark:
        // UI done".
        val messageText = if (!remarkText.isNullOrBlank()) {
            "Status: $statusLabel | Progress: $progressPercent%\nRemark: $remarkText"
        } else {
            "Status: $statusLabel | Development Progress is now $progressPercent%!"
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("🔔 Order Update - $invoiceNumber")
            .setContentText("Status: $statusLabel | Progress: $progressPercent%")
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        try {
            // Masking with 0x7FFFFFFF clears the sign bit, so the ID is never negative; a hash of
            // -5 becomes 2147483643. The same invoice always maps to the same ID, so a newer
            // update for that order replaces the older notification instead of stacking.
            val notificationId = invoiceNumber.hashCode() and 0x7FFFFFFF
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
