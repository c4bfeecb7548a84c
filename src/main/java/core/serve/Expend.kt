/*
 * Serve-side helpers: joining a list with a separator, posting a message notification, and turning
 * a 401 result into a logout plus an exception. notifyMessage first makes sure the notification
 * channel exists, on the main thread. It then reads the message content as JSON MessageContent to
 * build the notification. If anything in that step throws, it falls back to a notification titled
 * by the topic that shows the raw content. The finished notification is posted on the main thread.
 */
package core.serve

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.gson.reflect.TypeToken

import core.common.JSON
import core.common.network.Result
import core.serve.repository.db.DbCore
import core.serve.stub.ICoreStub
import core.serve.vo.Message
import core.serve.vo.MessageContent
import core.serve.vo.Topic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun <T> List<T>.toJoinString(): String {
    return toJoinString(',')
}

/**
 * Each element is appended through its string form. A separator is added only once the buffer
 * already holds text, so ["a","b"] gives "a,b" and an empty list gives "".
 */
fun <T> List<T>.toJoinString(separator: Char): String {
    val buffer = StringBuilder()
    forEach { i ->
        if (buffer.isNotEmpty()) {
            buffer.append(separator)
        }
        buffer.append(i)
    }
    return buffer.toString()
}

suspend fun notifyMessage(context: Context, topic: Topic?, message: Message) {
    withContext(Dispatchers.Default) {
        // The same channel id is used to create the channel and by both builders below. The
        // channel is only created on API 26 and later.
        val notificationChannel = "im_push"

        val notificationManager = withContext(Dispatchers.Main) {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                notificationManager.getNotificationChannel(notificationChannel) == null
            ) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        notificationChannel,
                        "消息通知",
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }

            notificationManager
        }

        val notification = try {
            // A null content, or JSON that parses to null, ends the whole call with no
            // notification. Only an exception reaches the fallback branch.
            val content = message.content ?: return@withContext
            val messageContent: MessageContent? = JSON.fromJson(content, object : TypeToken<MessageContent>() {}.type)
            messageContent ?: return@withContext

            val builder = NotificationCompat.Builder(context, notificationChannel)
                .setAutoCancel(true)
                .setContentTitle(messageContent.title)
                .setContentText(messageContent.desc)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)

            val url = messageContent.url
            if (url != null) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("push://app.example/message")
                ).apply {
                    putExtra("url", url)
                }
                // Request code 0 with FLAG_UPDATE_CURRENT makes these pending intents share one
                // slot, since they have the same action and data, so the latest extras replace
                // earlier ones.
                val pendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent)
                }
            }

            builder.build()
        } catch (e: Exception) {
            // For a topic of type 1, the name and thumbnail on the passed Topic are overwritten
            // from the other user in that topic. The name uses nickname first and falls back to
            // member.
            if (topic?.type == 1) {
                DbCore.daoTopicUser.queryUserWithOutSelf(topic.topicId, CoreServe.account)?.let {
                    topic.thumbnail = it.thumbnail
                    topic.name = it.nickname ?: it.member
                }
            }

            val builder = NotificationCompat.Builder(context, notificationChannel)
                .setAutoCancel(true)
                .setContentTitle(topic?.name ?: context.getString(R.string.receive_message))
                .setContentText(message.content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)

            // Without a topicId, the fallback notification gets no content intent.
            message.topicId?.let {
                val topicIdStr = it.toString()
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("push://app.example/message")
                ).apply {
                    putExtra("topicId", topicIdStr)
                }
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
                if (pendingIntent != null) {
                    builder.setContentIntent(pendingIntent)
                }
            }

            builder.build()
        } ?: return@withContext

        withContext(Dispatchers.Main) {
            // The fixed id 0 makes each new message notification replace the previous one instead
            // of adding another.
            notificationManager.notify(0, notification)
        }
    }
}

/**
 * Returns the result unchanged unless its code is 401. In that case the stub is logged out first,
 * and then an exception is thrown to the caller.
 */
@Throws(Exception::class)
fun <T> Result<T>.checkOauth(coreStub: ICoreStub): Result<T> {
    if (code == 401) {
        coreStub.logoutServe()
        throw Exception("401 oauth fail")
    }
    return this
}
