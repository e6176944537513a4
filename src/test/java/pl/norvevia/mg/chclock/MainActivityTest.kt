/*
 * Drives MainActivity under Robolectric: preferences are written first, the activity is built,
 * buttons are clicked, and the main looper's clock is advanced so the timer's posted ticks take
 * effect. Assertions then read the clock buttons' text and the drawable resource each background
 * came from. Clocks count milliseconds and are shown as hours:minutes.seconds, so 900000 shows as
 * 00:15.00, and 1500 ms of play leaves 898500, shown as 00:14.58.
 */
package pl.norvevia.mg.chclock

import CustomButtons.TimeButton
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * The activity is read through controller on every call, so after a restart or a new start()
     * this getter returns the current activity.
     */
    private val activity get() = controller.get()

    /** Stores the given preferences, as the settings screen would, and starts MainActivity. */
    private fun start(vararg preferences: Pair<String, Any>): MainActivity {
        val editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        for ((key, value) in preferences)
            // Booleans are stored as booleans and every other value as its string, so 1 is stored
            // as "1".
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        // commit writes at once, before the activity built below reads the settings.
        editor.commit()
        // setup() takes the new activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity
    }

    /**
     * Moves the main looper's clock forward by millis and runs each task posted within that span;
     * without this call no timer tick ever runs.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    private fun text(id: Int) = activity.findViewById<TimeButton>(id).text.toString()

    /**
     * Returns the resource id the view's background drawable was loaded from.
     */
    private fun background(id: Int) = shadowOf(activity.findViewById<View>(id).background).createdFromResId

    @Test
    fun startsWithBothClocksAtFifteenMinutes() {
        start()
        assertTrue(text(R.id.button_time_1).startsWith("00:15.00"))
        assertTrue(text(R.id.button_time_2).startsWith("00:15.00"))
    }

    @Test
    fun playRunsTheClockOnTurnAndPauseStopsIt() {
        start()
        // Play starts player 1's clock, and the button switches to the pause image.
        tap(R.id.button_image_playPause)
        assertEquals(R.drawable.button_pause, background(R.id.button_image_playPause))
        idle(1500)
        assertTrue(text(R.id.button_time_1).startsWith("00:14.58"))
        assertTrue(text(R.id.button_time_2).startsWith("00:15.00"))
        tap(R.id.button_image_playPause)
        assertEquals(R.drawable.button_play, background(R.id.button_image_playPause))
        // A paused clock must not move in 3000 ms.
        idle(3000)
        assertTrue(text(R.id.button_time_1).startsWith("00:14.58"))
    }

    @Test
    fun tapSwapsColoursBeforeTheStartAndPassesTheTurnWhileRunning() {
        start()
        // Before the start, a tap swaps the colours and passes the turn, so button 2 turns white
        // and active.
        tap(R.id.button_time_1)
        assertEquals(R.drawable.button_background_black_not_active, background(R.id.button_time_1))
        assertEquals(R.drawable.button_background_white_active, background(R.id.button_time_2))
        tap(R.id.button_image_playPause)
        // Player 2 ends his move at once, so player 1's clock runs through the 1500 ms and player
        // 2's move counter reads one.
        tap(R.id.button_time_2)
        idle(1500)
        assertEquals(R.drawable.button_background_black_active, background(R.id.button_time_1))
        assertEquals(R.drawable.button_background_white_not_active, background(R.id.button_time_2))
        assertTrue(text(R.id.button_time_1).startsWith("00:14.58"))
        assertTrue(text(R.id.button_time_2).endsWith("#001"))
        // Each tap during play adds one move to the player who taps.
        tap(R.id.button_time_1)
        tap(R.id.button_time_2)
        idle(100)
        assertTrue(text(R.id.button_time_1).endsWith("#001"))
        assertTrue(text(R.id.button_time_2).endsWith("#002"))
    }

    @Test
    fun clockStopsAboveZeroUnlessNegativeTimersAreAllowed() {
        // A game time of 1 runs out well within the 3000 ms that follow.
        start("game_time_settings" to 1)
        tap(R.id.button_image_playPause)
        idle(3000)
        assertTrue(text(R.id.button_time_1).startsWith("00:00.00"))
        // The first activity is torn down before a second one is started with new settings.
        controller.stop().destroy()
        start("game_time_settings" to 1, "allow_negative" to true)
        tap(R.id.button_image_playPause)
        idle(3000)
        // With negatives allowed, the clock runs past zero and shows the sign.
        assertTrue(text(R.id.button_time_1).startsWith("- 00:00.0"))
    }

    @Test
    fun bronsteinHoldsTheOpponentsClockForTheDelay() {
        start("counting_time_mode" to "bronstein", "adding_time_settings" to 2)
        tap(R.id.button_image_playPause)
        // Player 1 passes at once. Player 2's clock is held for the first 1500 ms and then runs,
        // so at 3000 ms it has lost up to one second and shows 00:14.59.
        tap(R.id.button_time_1)
        idle(1500)
        assertTrue(text(R.id.button_time_2).startsWith("00:15.00"))
        idle(1500)
        assertTrue(text(R.id.button_time_2).startsWith("00:14.59"))
    }

    @Test
    fun sandglassGivesTheTimeTakenOffToTheWaitingPlayer() {
        start("counting_time_mode" to "sandglass")
        tap(R.id.button_image_playPause)
        // The 2500 ms taken from player 1 (897500, 00:14.57) are given to player 2 (902500,
        // 00:15.02).
        idle(2500)
        assertTrue(text(R.id.button_time_1).startsWith("00:14.57"))
        assertTrue(text(R.id.button_time_2).startsWith("00:15.02"))
    }

    @Test
    fun tabletsDrawLargerText() {
        // The qualifiers must be set before start() so that the new activity reads them.
        RuntimeEnvironment.setQualifiers("sw600dp")
        assertEquals(5f, start().getButtonTextSize(MainActivity._DEF_TEXT_SIZE_TIMER))
        RuntimeEnvironment.setQualifiers("sw720dp")
        assertEquals(1.75f, start().getButtonTextSize(MainActivity._DEF_TEXT_SIZE_MOVES_COUNTER))
    }

    @Test
    fun stoppedClocksStandStillAndRestartedOnesRun() {
        start()
        tap(R.id.button_image_playPause)
        // Pausing and stopping while the clock runs must freeze player 1 at exactly 900000 through
        // 2000 ms.
        controller.pause().stop()
        idle(2000)
        assertEquals(900000L, GameState.getPlayerState(1).getPlayerClock_asNumber())
        // After a restart and resume, the clock runs again: 1500 ms later it shows 00:14.58.
        controller.restart().resume()
        idle(1500)
        assertTrue(text(R.id.button_time_1).startsWith("00:14.58"))
    }
}
