/*
 * Feeds RemoteMessage data maps straight into FinchFirebaseMessagingService.onMessageReceived and
 * counts what lands in the shadow NotificationManager. Before each test an activity is set up,
 * then paused and stopped, so the app counts as left; the last test resumes a new activity to
 * check that pushes stay hidden while the app is in front. A friend-names file in the app's
 * flutter directory decides between a conversation and a plain text notification.
 */
package com.tordatro.finch.notif

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.tordatro.finch.FinchActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Friend pushes are shown natively, as a conversation when the friend's names are known, and not while the app is open. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * setupService creates the service and runs its onCreate.
     */
    private val service = Robolectric.setupService(FinchFirebaseMessagingService::class.java)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun appWasOpenedAndLeft() {
        Robolectric.buildActivity(FinchActivity::class.java).setup().pause().stop()
    }

    /**
     * A friend message from account acc1 with the bird face happy, whose text fills both the
     * conversation message and the body.
     */
    private fun friendPush(text: String) = RemoteMessage(mapOf(
        "notifType" to "message", "fromAccountId" to "acc1", "bird_face_expression" to "happy",
        "conversation_message" to text, "title" to "Sam", "body" to text,
    ))

    @Test
    fun friendMessagesStackInOneConversation() {
        // Known names for acc1 turn the pushes into one conversation. The second message is
        // appended, leaving one notification whose EXTRA_MESSAGES hold both texts in order.
        File(context.getDir("flutter", Context.MODE_PRIVATE), "friend_names.json")
            .writeText(JSONObject().put("acc1", JSONObject().put("human", "Sam").put("pet", "Pip")).toString())
        service.onMessageReceived(friendPush("Hi"))
        service.onMessageReceived(friendPush("Are you there?"))
        val posted = notifications.single()
        val messages = posted.extras.getParcelableArray(android.app.Notification.EXTRA_MESSAGES, android.os.Bundle::class.java)!!
        assertEquals(listOf("Hi", "Are you there?"), messages.map { it.getCharSequence("text").toString() })
        // Each of the two pushes logs an (account, expression) pair for a missing bird face image.
        // Draining returns both and leaves the log empty.
        val missing = app.widget.BirdFaceExpressionSource(context).drainMissingBirdFaceImageLog()
        assertEquals(listOf("acc1" to "happy", "acc1" to "happy"), missing.map { it.accountId to it.birdFaceExpression })
        assertEquals(emptyList<Any>(), app.widget.BirdFaceExpressionSource(context).drainMissingBirdFaceImageLog())
    }

    @Test
    fun unknownFriendGetsTheTextNotificationAndOtherPushesTheirTitle() {
        // Without the names file, the friend push is a plain notification titled from its title
        // field. A push with a title and body also posts, while one with only kind silent posts
        // nothing, so two notifications remain.
        service.onMessageReceived(friendPush("Hi"))
        assertEquals("Sam", shadowOf(notifications.single()).contentTitle)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Streak", "body" to "Keep going")))
        service.onMessageReceived(RemoteMessage(mapOf("kind" to "silent")))
        assertEquals(2, notifications.size)
    }

    @Test
    fun nothingIsShownWhileTheAppIsInFront() {
        // A freshly resumed activity puts the app in front, and the push is not shown.
        Robolectric.buildActivity(FinchActivity::class.java).setup()
        service.onMessageReceived(friendPush("Hi"))
        assertEquals(0, notifications.size)
    }
}
