/*
 * Turns an incoming push message about a friend into an Android notification, unless the app is in
 * the foreground. handleRemoteMessage checks four data keys, then looks up the sender's human and
 * pet names in a JSON file under the app's "flutter" directory. When both names exist, it builds a
 * conversation-style notification with a bird face image or a drawn letter avatar; otherwise it
 * builds a plain text notification from the payload's title and body. Both paths first make sure
 * the "Other" channel exists and derive the notification id from type and sender, so a later
 * message of the same type from the same sender replaces the earlier one. A missing bird face
 * image is recorded through MissingBirdFaceLog.
 */
package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.IconCompat
import app.widget.AppForegroundTracker
import app.widget.DrawableIds
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import java.io.File

object FriendNotifier {
    private const val OTHER_CHANNEL_ID = "Other"

    /**
     * Returns false only when one of the four required keys is missing or empty. Returns true both
     * when it posts a notification and when it stays silent because the app is in the foreground.
     */
    fun handleRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean {
        val data = remoteMessage.data
        val type = data["notifType"]
        val fromAccountId = data["fromAccountId"]
        val birdFaceAccount = data["bird_face_expression"]
        val content = data["conversation_message"]
        if (type.isNullOrEmpty() || fromAccountId.isNullOrEmpty() || birdFaceAccount.isNullOrEmpty() || content.isNullOrEmpty()) {
            return false
        }
        if (AppForegroundTracker.isInForeground) {
            return true
        }

        // The whole data map is serialized so the click intent can carry the original payload to
        // whatever handles the tap.
        val rawJson = JSONObject(data as Map<*, *>).toString()
        val names = readFriendNames(context, fromAccountId)
        val human = names.human
        val pet = names.pet
        // Both names must be present; a friend entry with only one of them falls back to the text
        // notification, whose title and body may be null.
        if (!human.isNullOrEmpty() && !pet.isNullOrEmpty()) {
            showAvatarNotification(context, type, fromAccountId, birdFaceAccount, content, human, pet, rawJson)
        } else {
            val fallbackTitle = data["title"]
            val fallbackBody = data["body"]
            showTextNotification(context, type, fromAccountId, fallbackTitle, fallbackBody, rawJson)
        }
        return true
    }

    /**
     * Reads friend_names.json, an object keyed by account id whose entries hold "human" and "pet"
     * strings. A missing file, a missing entry, or unreadable or malformed JSON all yield
     * FriendNames(null, null) instead of an exception. Empty strings, which optString returns for
     * absent keys, become null.
     */
    fun readFriendNames(context: Context, accountId: String): FriendNames {
        return try {
            val file = File(context.getDir("flutter", Context.MODE_PRIVATE), "friend_names.json")
            if (!file.exists()) return FriendNames(null, null)
            val json = JSONObject(file.readText())
            val entry = json.optJSONObject(accountId) ?: return FriendNames(null, null)
            FriendNames(
                human = entry.optString("human").takeIf { it.isNotEmpty() },
                pet = entry.optString("pet").takeIf { it.isNotEmpty() }
            )
        } catch (_: Exception) {
            FriendNames(null, null)
        }
    }

    fun showAvatarNotification(
        context: Context,
        notifType: String,
        fromAccountId: String,
        birdFaceAccount: String,
        messageText: String,
        human: String,
        pet: String,
        rawDataJson: String,
    ) {
        createOtherChannel(context)

        // The id hashes type and sender together. Reusing it as the PendingIntent request code
        // with FLAG_UPDATE_CURRENT keeps one pending intent per type and sender, refreshed with
        // the latest payload.
        val notifId = ("friend:notif_type_${notifType}:$fromAccountId").hashCode()
        val bitmap = loadBirdFaceBitmap(context, fromAccountId, birdFaceAccount)
        // A null bitmap still leads to a notification, because applyMessagingStyle substitutes a
        // letter avatar.
        if (bitmap == null) {
            MissingBirdFaceLog.appendMissingBirdFaceLog(context, fromAccountId, birdFaceAccount)
        }

        val clickIntent = NotificationClickRouter.instance.buildNativeClickIntent(context, rawDataJson)
        val pendingIntent = PendingIntent.getActivity(
            context,
            notifId,
            clickIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(context, OTHER_CHANNEL_ID)
            .setSmallIcon(DrawableIds.notificationIcon)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // The conversation title joins both names, as in "Ana & Pip", while the human name alone
        // is passed as senderName.
        applyMessagingStyle(context, builder, notifId, fromAccountId, "$human & $pet", human, messageText, bitmap)

        // If notify throws SecurityException, the notification is dropped without any error
        // reaching the caller.
        try {
            NotificationManagerCompat.from(context).notify(notifId, builder.build())
        } catch (_: SecurityException) {
        }
    }

    /**
     * Makes the builder a one-to-one conversation. It publishes a long-lived dynamic shortcut
     * keyed by the sender's account id, links the notification to it, and rebuilds the message
     * list from any notification currently posted under notifId plus the new message. The caller
     * must pass the same notifId it later gives to notify, otherwise no earlier messages are
     * found.
     */
    fun applyMessagingStyle(
        context: Context,
        builder: NotificationCompat.Builder,
        notifId: Int,
        fromAccountId: String,
        title: String,
        senderName: String,
        messageText: String,
        bitmap: Bitmap?,
    ) {
        // The same avatar serves as the person icon, the shortcut icon and the large icon; without
        // a bitmap it is drawn by createLetterAvatar from title and the sender's account id.
        val avatar = bitmap ?: createLetterAvatar(title, fromAccountId)
        val icon = IconCompat.createWithAdaptiveBitmap(avatar)

        val sender = Person.Builder()
            .setName(title)
            .setKey(fromAccountId)
            .setIcon(icon)
            .setImportant(true)
            .build()

        val me = Person.Builder()
            .setName("You")
            .build()

        // The shortcut id equals the account id and matches setShortcutId below, so repeat
        // messages from one sender update the same shortcut. A failure to push the shortcut is
        // ignored, and the notification is still built.
        val shortcut = ShortcutInfoCompat.Builder(context, fromAccountId)
            .setShortLabel(title)
            .setLongLabel(title)
            .setIntent(NotificationClickRouter.instance.buildShortcutIntent(context, fromAccountId))
            .setLongLived(true)
            .setPerson(sender)
            .setIcon(icon)
            .build()
        try {
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
        } catch (_: Exception) {
        }

        // Carry over the messages already shown in the same notification.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Only notifications this app still has posted are found, so once one is dismissed or
        // auto-cancelled by a tap, the history starts over with the next message.
        val existing = notificationManager?.activeNotifications?.firstOrNull { it.id == notifId }
        val existingStyle = existing?.notification
            ?.let { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it) }
            ?.messages ?: emptyList()

        val newMessage = NotificationCompat.MessagingStyle.Message(messageText, System.currentTimeMillis(), sender)
        // Keeps at most the 7 newest messages: with 7 earlier messages plus the new one, the
        // oldest is dropped.
        val messages = (existingStyle + newMessage).takeLast(7)

        // The style's own user is "You", and the new message is attributed to sender.
        val messagingStyle = NotificationCompat.MessagingStyle(me)
            .setGroupConversation(false)

        messages.forEach { messagingStyle.addMessage(it) }

        builder.setStyle(messagingStyle)
        builder.setShortcutId(fromAccountId)
        builder.setLargeIcon(avatar)
    }

    fun showTextNotification(
        context: Context,
        notifType: String,
        fromAccountId: String,
        title: String?,
        body: String?,
        rawDataJson: String,
    ) {
        createOtherChannel(context)

        // Uses the same id scheme as showAvatarNotification, so a text notification and an avatar
        // notification for the same type and sender replace each other.
        val notifId = ("friend:notif_type_${notifType}:$fromAccountId").hashCode()
        val clickIntent = NotificationClickRouter.instance.buildNativeClickIntent(context, rawDataJson)
        val pendingIntent = PendingIntent.getActivity(
            context,
            notifId,
            clickIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // A null title or body is passed through unchanged; BigTextStyle lets a long body expand.
        val builder = NotificationCompat.Builder(context, OTHER_CHANNEL_ID)
            .setSmallIcon(DrawableIds.notificationIcon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        try {
            NotificationManagerCompat.from(context).notify(notifId, builder.build())
        } catch (_: SecurityException) {
        }
    }

    /**
     * Expressions that ChallengeAvatarLoader recognizes as challenge keys are loaded only by it
     * and never fall back to files. Other expressions are looked up on disk, and the result is
     * null when no file exists or decodeFile cannot decode it.
     */
    fun loadBirdFaceBitmap(context: Context, fromAccountId: String, expression: String): Bitmap? {
        val challenge = ChallengeAvatarLoader.instance.parseChallengeKey(expression)
        if (challenge != null) {
            return ChallengeAvatarLoader.instance.loadAvatarBitmap(context, challenge)
        }
        val file = findLatestBirdFaceFile(context, fromAccountId, expression) ?: return null
        return BitmapFactory.decodeFile(file.path)
    }

    /**
     * Looks in friend_bird_faces/<account>/<vibe> for .png files and returns the most recently
     * modified one. Returns null when the folder is absent or holds no png.
     */
    fun findLatestBirdFaceFile(context: Context, fromAccountId: String, userVibe: String): File? {
        val dir = context.getDir("flutter", Context.MODE_PRIVATE)
        val folder = File(dir, "friend_bird_faces/$fromAccountId/$userVibe")
        val children = folder.listFiles { file -> file.isFile && file.extension == "png" } ?: return null
        if (children.isEmpty()) return null
        var latest = children[0]
        var latestModified = latest.lastModified()
        for (i in 1 until children.size) {
            val candidate = children[i]
            val candidateModified = candidate.lastModified()
            // The strict comparison keeps the file seen first when timestamps are equal, and
            // listFiles gives no defined order.
            if (latestModified < candidateModified) {
                latest = candidate
                latestModified = candidateModified
            }
        }
        return latest
    }

    /**
     * Draws a 256x256 circle filled with colorForAccount(accountId), with the first letter of
     * humanName uppercased in bold white. A name such as "3ana" gives "A", and a name with no
     * letter shows "?".
     */
    fun createLetterAvatar(humanName: String, accountId: String): Bitmap {
        val letter = humanName.firstOrNull { it.isLetter() }?.uppercase() ?: "?"
        val size = 256
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgColor = colorForAccount(accountId)
        val center = size / 2f

        val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
        canvas.drawCircle(center, center, center, bgPaint)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            textSize = size * 0.45f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyph sits vertically centered.
        val textY = center - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(letter, center, textY, textPaint)

        return bitmap
    }

    // Pastel avatar backgrounds, picked by hash and darkened in colorForAccount.
    val AVATAR_COLORS = intArrayOf(
        0xFF9BD5FF.toInt(), // blue
        0xFFBFC2D0.toInt(), // gray
        0xFFFFC596.toInt(), // orange
        0xFFD1CFFF.toInt(), // purple
        0xFFFACBDE.toInt(), // pink
        0xFFD1EFD8.toInt(), // mint
    )

    /**
     * Maps an id to one of the six colors by taking hashCode modulo 6 and shifting negative
     * remainders into 0..5, so -7 rem 6 = -1 becomes 5. It then lowers HSL lightness by 0.20,
     * clamped to 0..1. The same id always gives the same color.
     */
    fun colorForAccount(accountId: String): Int {
        val bucket = accountId.hashCode().rem(AVATAR_COLORS.size).let { if (it < 0) it + AVATAR_COLORS.size else it }
        val color = AVATAR_COLORS[bucket]
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] = (hsl[2] - 0.20f).coerceIn(0f, 1f)
        return ColorUtils.HSLToColor(hsl)
    }

    /**
     * Does nothing before Android O. From O onward it creates the high-importance "Other" channel
     * once and leaves an existing channel's settings untouched.
     */
    fun createOtherChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        if (manager.getNotificationChannel(OTHER_CHANNEL_ID) != null) return
        val channel = NotificationChannel(OTHER_CHANNEL_ID, OTHER_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH)
        manager.createNotificationChannel(channel)
    }

    /**
     * Either name may be null; the avatar notification is chosen only when both are non-empty.
     */
    data class FriendNames(val human: String?, val pet: String?)
}
