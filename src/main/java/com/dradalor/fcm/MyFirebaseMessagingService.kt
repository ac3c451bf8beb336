/*
 * Receives Firebase Cloud Messaging pushes, flattens each data payload into a string map and turns
 * it into either a local broadcast or a system notification. onMessageReceived reads the title and
 * message from that map and passes the whole map to sendNotification, which routes on its
 * push_type field. An open chat thread, or an ad push while WebConstant.SHOW_POPUP_PUSH is
 * non-empty, gets a LocalBroadcastManager broadcast and no notification. Every other case picks a
 * target activity in the shared intent field, wraps it in a PendingIntent and posts it on the
 * default channel. Any exception along the way is printed and the message is dropped.
 */
package com.dradalor.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dradalor.R
import com.dradalor.ui.parents.parents_dashboard.ParentsDashboardActivity
import com.dradalor.ui.splash.SplashActivity
import com.dradalor.ui.student.chat_details.ChatDetailsActivity
import com.dradalor.ui.student.notification.NotificationActivity
import com.dradalor.ui.student.st_dashboard.StDashboardActivity
import com.dradalor.ui.tutor.tutor_dashboard.TutorDashboardActivity
import com.dradalor.ui.tutor.tutor_notification.TuNotificationActivity
import com.dradalor.utils.AppConstants
import com.dradalor.utils.Prefs
import com.dradalor.utils.WebConstant
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cynenix.ui.base.BaseActivity
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class MyFirebaseMessagingService : FirebaseMessagingService() {
    val TAG = "ServicePushToken"
    /**
     * Holds the target activity chosen by sendNotification. It is reset to null at the start of
     * each routing pass, so a target from an earlier message cannot carry over; it stays null for
     * unknown push types until the splash fallback fills it.
     */
    internal var intent: Intent? = null
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.e("NEW_TOKEN132131",remoteMessage.data.toString())
        try {
            // The data map is wrapped as JSON only so getDataHashMap can copy each entry back as a
            // string.
            val jsonData = JSONObject(remoteMessage.data)
            var title = ""
            var body = ""
            val userData = getDataHashMap(jsonData)


            // Check if message contains a notification payload.
            if (remoteMessage.notification != null) {
                // All three branches read the same two keys. If title or message is absent, the !!
                // throws, the catch below prints the error and no notification is posted.
                title = userData["title"]!!
                body = userData["message"]!!
            }  else if (userData!!.containsKey("title") && userData.containsKey("message")) {
                title = userData["title"]!!
                body = userData["message"]!!
            } else { // Normal payload handling
                title = userData["title"]!!
                body = userData["message"]!!
            }

            // The full map is passed on so sendNotification can route on push_type and copy the
            // payload fields into extras.
            sendNotification(title, body, userData)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies every top-level key of jsonData into a new map. getString turns non-string values
     * into their text form, so every value arrives as a String, and an empty object yields an
     * empty map.
     */
    @Throws(JSONException::class)
    fun getDataHashMap(jsonData: JSONObject): HashMap<String, String> {
        val dataMap = HashMap<String, String>()

        val iterator: Iterator<String> = jsonData.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = jsonData.getString(key)
            dataMap[key] = value
        }
        return dataMap
    }


    /**
     * Exceptions from !! on missing keys are not caught here; they propagate to the catch in
     * onMessageReceived.
     */
    private fun sendNotification(title: String, messageBody: String, dataMap: HashMap<String, String>) {
        // When the chat screen flag is set and its open thread equals this push's group_id, the
        // payload goes to that screen as a "chat" broadcast and no notification is shown. A
        // missing group_id never matches.
        if (AppConstants.ISCHAT_ACTVITY_OPEN && dataMap["push_type"] == "1" && AppConstants.OPEND_THREAD.equals(
                dataMap["group_id"]
            )
        ) {
            val i = Intent("chat")
            // Data you need to pass to activity
            i.putExtra("data", dataMap)
            LocalBroadcastManager.getInstance(this@MyFirebaseMessagingService).sendBroadcast(i)
            return
        } else {
            intent = null
            if (dataMap["push_type"] == "1") {
                // With the home screen open, a "chat" broadcast with no extras signals it; the
                // notification below is still posted.
                if (AppConstants.ISHOME_ACTVITY_OPEN) {
                    // Get new data here:
                    val i = Intent("chat")
                    LocalBroadcastManager.getInstance(this@MyFirebaseMessagingService).sendBroadcast(i)
                }
                // The message text stands as the group name; the push has no admin flag or picture
                // (the chat screen loads them itself). "receiverId" repeats group_id.
                intent = ChatDetailsActivity.getStartIntent(this, dataMap["group_id"].toString(), dataMap["message"]!!, "", "")
                intent!!.putExtra("receiverId", dataMap["group_id"])
            } else if (dataMap["push_type"] == "5") {
                intent = Intent(this, NotificationActivity::class.java) // student end
            } else if (dataMap["push_type"] == "3") {
                intent = Intent(this, StDashboardActivity::class.java) // student end
                // is_show carries the payload's to_do value, or null when that key is absent.
                intent!!.putExtra("is_show", dataMap["to_do"])
            } else if(dataMap["push_type"] == "2") {
                intent = Intent(this, TuNotificationActivity::class.java) // Tutor End Notification
            }else if(dataMap["push_type"] == "8") {
                // Ad-Banner
                if(WebConstant.SHOW_POPUP_PUSH!="") {
                    val intent = Intent(this, BaseActivity::class.java)
                    intent.action = "open popup"
                    // The ad banner is shown through a local broadcast instead of a notification
                    intent.putExtra("image", dataMap["ad_image"].toString())
                    // ad_link is required: a missing key throws here and the push is dropped.
                    intent.putExtra("link", dataMap["ad_link"]!!)
                    intent.putExtra("desc", dataMap["add_description"])
                    intent.putExtra("title", dataMap["message"])
                    intent.putExtra("id", dataMap["notification_id"])
                    intent.putExtra("ad_show", "false")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    return
                }else {
                    // The stored user_type picks the dashboard. "student" and "tutor" get their
                    // own; any other value, including the empty default, opens the parents
                    // dashboard. Each branch sets the same ad extras, with ad_show and is_show
                    // both "true".
                    val user = Prefs.getValue(this, "user_type", "")!!
                    if (user.equals("student")) {
                        intent = Intent(this, StDashboardActivity::class.java)
                        intent!!.putExtra("image", dataMap["ad_image"])
                        intent!!.putExtra("link", dataMap["ad_link"]!!)
                        intent!!.putExtra("desc", dataMap["add_description"])
                        intent!!.putExtra("title", dataMap["message"])
                        intent!!.putExtra("id", dataMap["notification_id"])
                        intent!!.putExtra("ad_show", "true")
                        intent!!.putExtra("is_show", "true")
                    } else if (Prefs.getValue(this, "user_type", "")!!.equals("tutor")) {
                        intent=Intent(this,TutorDashboardActivity::class.java)
                        intent!!.putExtra("image", dataMap["ad_image"])
                        intent!!.putExtra("link", dataMap["ad_link"]!!)
                        intent!!.putExtra("desc", dataMap["add_description"])
                        intent!!.putExtra("title", dataMap["message"])
                        intent!!.putExtra("id", dataMap["notification_id"])
                        intent!!.putExtra("ad_show", "true")
                        intent!!.putExtra("is_show", "true")
                    } else{  // parent
                        intent = Intent(this, ParentsDashboardActivity::class.java)
                        intent!!.putExtra("image", dataMap["ad_image"])
                        intent!!.putExtra("link", dataMap["ad_link"]!!)
                        intent!!.putExtra("desc", dataMap["add_description"])
                        intent!!.putExtra("title", dataMap["message"])
                        intent!!.putExtra("id", dataMap["notification_id"])
                        intent!!.putExtra("ad_show", "true")
                        intent!!.putExtra("is_show", "true")
                    }
                }
            }
            // A push type that no branch handles opens the splash screen.
            if(intent==null){
                intent=Intent(application,SplashActivity::class.java)
            }
            // The notification id doubles as the request code, so each notification keeps its
            // own PendingIntent and extras.
            val notificationId = (Date().time / 1000L % Int.MAX_VALUE).toInt()
            // Apps targeting Android 12 or later must state a mutability flag on every
            // PendingIntent; FLAG_IMMUTABLE meets that.
            val pendingIntent = PendingIntent.getActivity(
                this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val channelId = getString(R.string.default_notification_channel_id)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(messageBody))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // On Android O and later a notification whose channel does not exist is not shown,
                // so the channel is created before notify. Creating an existing channel id again
                // does not change its importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    notificationManager.createNotificationChannel(channel)
                }
                notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }
    /**
     * Posts a plain notification that opens the splash screen with CLEAR_TOP. The request code and
     * notification id are both fixed at 0, so each call replaces the previous notification and its
     * PendingIntent.
     */
    private fun onlySendNotification(title: String, messageBody: String) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(messageBody))
            .setContentText(messageBody)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(0, notificationBuilder.build())
    }

}
