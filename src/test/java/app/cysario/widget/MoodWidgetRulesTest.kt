/*
 * Checks the mood widget's rules using times from at, which turns a local clock time on a fixed
 * day into epoch millis in the system zone. The tests cover MoodLevel's period boundaries and how
 * CysaRioWidgetData picks a state from pending logs and the last mood check. They also cover how
 * AddTagsVariant reads the stored experiment arm and queues an analytics event.
 */
package app.cysario.widget

import analytics.pending.PendingEventQueue
import app.experiments.AssignmentFileStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID

/** The periods, states and experiment arm the mood widget is drawn from. */
@RunWith(RobolectricTestRunner::class)
class MoodWidgetRulesTest {
    private fun at(hour: Int, minute: Int = 0, day: Int = 25) =
        LocalDateTime.of(2026, 12, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun periodsChangeAtFourNoonAndSixAndNightBelongsToTheEveningBefore() {
        // 3:59 still belongs to the evening before; 4:00 starts the morning, 12:00 the afternoon
        // and 18:00 the evening.
        assertEquals(listOf(MoodLevel.EVENING, MoodLevel.MORNING, MoodLevel.AFTERNOON, MoodLevel.EVENING),
            listOf(at(3, 59), at(4), at(12), at(18)).map { MoodLevel.fromMillis(it) })
        assertEquals(at(12), MoodLevel.nextBoundary(at(9)))
        // From 22:00 the next boundary is 4:00 the following day, not midnight.
        assertEquals(at(4, day = 26), MoodLevel.nextBoundary(at(22)))
        // 23:00 and 2:00 the next day fall in one evening period, while 9:00 on consecutive days
        // are different morning periods.
        assertFalse(MoodLevel.EVENING.isDifferentPeriod(at(23), at(2, day = 26)))
        assertTrue(MoodLevel.MORNING.isDifferentPeriod(at(9), at(9, day = 26)))
    }

    @Test
    fun aMoodLoggedThisPeriodIsUndoableThenConfirmedAndANewPeriodAsksAgain() {
        val now = at(9)
        val empty = CysaRioWidgetData("Birb", null, emptyList(), emptyList(), null)
        assertEquals(CysaRioWidgetState.Picker, empty.resolveState(now))
        val pending = CysaRioWidgetData.PendingLog(UUID.randomUUID(), 4, now - 1_000, now + 9_000, false)
        // A pending log whose commitAfterMillis is still ahead of now, here now plus 9 s, gives
        // the Logged state with that log.
        assertEquals(CysaRioWidgetState.Logged(pending), empty.copy(pendingLogs = listOf(pending)).resolveState(now))
        val committed = pending.copy(commitAfterMillis = now - 1)
        // Once commitAfterMillis has passed, the log counts as this period's mood and the state
        // becomes Confirmation for MORNING.
        assertEquals(CysaRioWidgetState.Confirmation(MoodLevel.MORNING), empty.copy(pendingLogs = listOf(committed)).resolveState(now))
        // A check at 5:00 falls in the same morning period as 9:00 and confirms, while one at 9:00
        // the day before brings the picker back.
        assertEquals(CysaRioWidgetState.Confirmation(MoodLevel.MORNING), empty.copy(lastMoodCheckAtMillis = at(5)).resolveState(now))
        assertEquals(CysaRioWidgetState.Picker, empty.copy(lastMoodCheckAtMillis = at(9, day = 24)).resolveState(now))
    }

    @Test
    fun storedArmDecidesTheAddDetailsButtonAndOnlyALoggedMoodIsExposed() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        val storage = AssignmentFileStorage(dir)
        // With no stored assignment the arm is CONTROL. After add_tags is written for
        // EXPERIMENT_KEY, the arm is ADD_TAGS.
        assertEquals(AddTagsVariant.CONTROL, AddTagsVariant.fromState(CysaRioWidgetState.Picker, storage))
        storage.writeAssignments(listOf(AssignmentFileStorage.Assignment(AddTagsVariant.EXPERIMENT_KEY, "add_tags")))
        assertEquals(AddTagsVariant.ADD_TAGS, AddTagsVariant.fromState(CysaRioWidgetState.Picker, storage))
        // Resolving the arm for Picker queues nothing, while resolving it for a Logged state
        // queues exactly one event in the same files dir.
        assertEquals(0, PendingEventQueue(dir).readEvents().size)
        val pending = CysaRioWidgetData.PendingLog(UUID.randomUUID(), 4, 0, 1, false)
        AddTagsVariant.fromState(CysaRioWidgetState.Logged(pending), storage)
        assertEquals(1, PendingEventQueue(dir).readEvents().size)
    }
}
