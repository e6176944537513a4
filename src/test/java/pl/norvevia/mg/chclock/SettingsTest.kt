/*
 * Checks that each setting changed on SettingsActivity reaches the running game. A test changes
 * preferences, or fills and confirms a dialog preference, then closes the screen and reads the
 * main clocks or GameState. openSettings must come first because preference, dialog and
 * closeSettings all use the settings controller it sets. A change shows on the main screen only
 * after closeSettings has handed the result over.
 */
package pl.norvevia.mg.chclock

import CustomButtons.TimeButton
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.DialogPreference
import android.preference.ListPreference
import android.preference.PreferenceManager
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Each setting goes from MainActivity's settings button through SettingsActivity and back, where
 * Robolectric hands SettingsActivity's result to MainActivity.onActivityResult.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own MainActivity.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private lateinit var settings: ActivityController<SettingsActivity>

    private fun openSettings(): SettingsActivity {
        main.findViewById<ImageButton>(R.id.button_image_settings).performClick()
        // Under Robolectric the click starts no activity; the shadow records the intent, and that
        // intent is used to build SettingsActivity as if it had been launched.
        val request = shadowOf(main).nextStartedActivityForResult
        settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup()
        return settings.get()
    }

    /** Leaves the settings screen (with Back unless it closed itself) and hands its result on. */
    private fun closeSettings() {
        val activity = settings.get()
        // Back is pressed only if the screen has not already finished itself, as it does after a
        // confirmed reset or added time.
        if (!activity.isFinishing) activity.onBackPressed()
        // Passes the result code and data set by the settings screen on to main, as the system
        // would.
        shadowOf(main).receiveResult(settings.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Gives work posted while the result is handled 100 ms to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun preference(key: String) = settings.get().findPreference(key)

    /** Opens a dialog preference and fills its fields; close() then ends it with OK or Cancel. */
    private fun dialog(key: String, vararg fields: Pair<Int, String>): AlertDialog {
        val pref = preference(key) as DialogPreference
        // performClick needs the preference screen to open the dialog.
        pref.performClick(settings.get().preferenceScreen)
        val dialog = pref.dialog as AlertDialog
        // Fields are found by view id inside the dialog; fields left out keep what the dialog
        // shows.
        for ((id, text) in fields) dialog.findViewById<EditText>(id).setText(text)
        return dialog
    }

    private fun close(dialog: AlertDialog, ok: Boolean = true) {
        dialog.getButton(if (ok) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the dialog's click handling, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun clockText(id: Int) = main.findViewById<TimeButton>(id).text.toString()

    @Test
    fun newGameTimeResetsBothClocksAndEmptyFieldsCountAsZero() {
        openSettings()
        // Only minutes are filled in; the empty hours and seconds count as zero, which gives 5
        // minutes.
        close(dialog("game_time_settings", R.id.EditTxt_setTime_minutes to "5"))
        closeSettings()
        assertTrue(clockText(R.id.button_time_1).startsWith("00:05.00"))
        assertTrue(clockText(R.id.button_time_2).startsWith("00:05.00"))
    }

    @Test
    fun addingTimeIsCreditedOnTheNextTapOfAFischerGame() {
        openSettings()
        (preference("counting_time_mode") as ListPreference).value = "fisher"
        close(dialog("adding_time_settings", R.id.EditTxt_setAddingTime_seconds to "10"))
        closeSettings()
        assertEquals(GameState._DEF_GAME_MODE_FISHER, GameState.getGameMode())
        main.findViewById<ImageButton>(R.id.button_image_playPause).performClick()
        // No time passes between play and tap, so the clock is 15:00 plus 10 s, shown as 00:15.10.
        main.findViewById<TimeButton>(R.id.button_time_1).performClick()
        assertTrue(clockText(R.id.button_time_1).startsWith("00:15.10"))
    }

    @Test
    fun countingModeResetsTheGameInThatMode() {
        // Before the start, this tap passes the turn to player 2; changing the mode must reset it
        // to player 1.
        main.findViewById<TimeButton>(R.id.button_time_1).performClick()
        openSettings()
        (preference("counting_time_mode") as ListPreference).value = "sandglass"
        closeSettings()
        assertEquals(GameState._DEF_GAME_MODE_SANDGLASS, GameState.getGameMode())
        assertEquals(GameState._DEF_TURN_PLAYER1, GameState.getCurrentTurn())
    }

    @Test
    fun hiddenMoveCountersStayHiddenAfterAResetAndComeBack() {
        openSettings()
        (preference("moves_count") as CheckBoxPreference).isChecked = false
        closeSettings()
        assertFalse(clockText(R.id.button_time_1).contains("#"))
        openSettings()
        // A confirmed reset must not bring the hidden counters back.
        close(dialog("reset_clocks"))
        closeSettings()
        assertFalse(clockText(R.id.button_time_2).contains("#"))
        openSettings()
        (preference("moves_count") as CheckBoxPreference).isChecked = true
        closeSettings()
        // Turned back on, the counters show again, at zero after the reset.
        assertTrue(clockText(R.id.button_time_2).contains("#000"))
    }

    @Test
    fun negativeTimersAndKeepScreenOnReachTheGame() {
        val keepScreenOn = { main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        // Keep-screen-on is set before any setting is changed.
        assertTrue(keepScreenOn())
        openSettings()
        (preference("allow_negative") as CheckBoxPreference).isChecked = true
        (preference("keep_screen_on") as CheckBoxPreference).isChecked = false
        closeSettings()
        assertTrue(GameState.getNegativeTimersAllowance())
        assertFalse(keepScreenOn())
        openSettings()
        (preference("allow_negative") as CheckBoxPreference).isChecked = false
        (preference("keep_screen_on") as CheckBoxPreference).isChecked = true
        closeSettings()
        assertFalse(GameState.getNegativeTimersAllowance())
        assertTrue(keepScreenOn())
    }

    @Test
    fun addedTimeClosesTheSettingsAndGoesToTheChosenColour() {
        openSettings()
        val dialog = dialog("DialogAddTime", R.id.EditTxt_minutes to "1", R.id.EditTxt_seconds to "30")
        dialog.findViewById<RadioButton>(R.id.radio_addTimeToP2).isChecked = true
        // Confirming the dialog finishes the settings screen without Back.
        close(dialog)
        assertTrue(settings.get().isFinishing)
        // The request is taken off the stored settings, so the next one always reads as a change.
        val stored = PreferenceManager.getDefaultSharedPreferences(main)
        assertFalse(stored.contains("timeToAdd") || stored.contains("addTimeToPlayer"))
        closeSettings()
        // Player 1 holds white at the start, and choice 2 credits white.
        assertTrue(clockText(R.id.button_time_1).startsWith("00:16.30"))
        assertTrue(clockText(R.id.button_time_2).startsWith("00:15.00"))
    }

    @Test
    fun resetClocksOnlyWhenConfirmed() {
        main.findViewById<ImageButton>(R.id.button_image_playPause).performClick()
        // Two seconds of play take player 1 down to 00:14.58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        openSettings()
        // Cancelling leaves the settings screen open and the clocks untouched.
        close(dialog("reset_clocks"), ok = false)
        assertFalse(settings.get().isFinishing)
        closeSettings()
        // Only the prefix is checked, because the clock keeps running while the settings are
        // handled.
        assertTrue(clockText(R.id.button_time_1).startsWith("00:14.5"))
        openSettings()
        close(dialog("reset_clocks"))
        // A confirmed reset finishes the settings screen by itself.
        assertTrue(settings.get().isFinishing)
        closeSettings()
        assertTrue(clockText(R.id.button_time_1).startsWith("00:15.00"))
        // The reset also leaves the game paused.
        assertTrue(GameState.isGamePaused())
    }

    @Test
    fun aboutHalfOfTheResetsShowAnAdAndLoadTheNext() {
        repeat(40) {
            openSettings()
            close(dialog("reset_clocks"))
            closeSettings()
        }
        // Any count from 5 to 35 of the 40 resets passes.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size in 5..35)
    }
}
