/*
 * Shows the settings screen and reports the user's changes to the calling activity through one
 * shared result intent. onCreate loads the preference XML, attaches itself to the DialogAddTime
 * preference and presets the result. The shared-preference listener is active only between
 * onResume and onPause. Each change adds extras to returnIntent and sets the result again, and
 * some keys close the screen at once.
 */
package pl.norvevia.mg.chclock

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity

@Suppress("DEPRECATION")
class SettingsActivity : PreferenceActivity(), SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    private var mDialogAddTime: DialogAddTime? = null
    internal var returnIntent = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting the result before any change means leaving without edits still returns
        // RESULT_OK, with changed set to 0 just below.
        setResult(RESULT_OK, returnIntent)
        addPreferencesFromResource(R.xml.preferences)

        mDialogAddTime = findPreference("DialogAddTime") as DialogAddTime
        mDialogAddTime!!.onPreferenceChangeListener = this

        returnIntent.putExtra("changed", 0)

        preferenceScreen.sharedPreferences.edit().putBoolean("reset_clocks", false)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        val editor = sharedPreferences.edit()
        // reset_clocks is cleared again right away, so it acts as a one-shot trigger: the caller
        // gets reset_clocks=true and the screen closes.
        if (key == "reset_clocks") {
            returnIntent.putExtra("reset_clocks", true)
            editor.putBoolean("reset_clocks", false)
            editor.apply()
            setResult(RESULT_OK, returnIntent)
            finish()
        } else if (key == "game_time_settings") {
            editor.putBoolean("reset_clocks", true)
            returnIntent.putExtra("changed", 1)
            setResult(RESULT_OK, returnIntent)
        } else if (key == "addTimeToPlayer" || key == "timeToAdd" || key == "addTheTime") {
            // Both keys must exist before anything is passed on, and only player 1 or 2 is
            // forwarded. For example, addTimeToPlayer=2 and timeToAdd=5000 put those two extras in
            // the intent, remove both keys and finish the screen.
            if (sharedPreferences.contains("addTimeToPlayer") && sharedPreferences.contains("timeToAdd")) {
                if (sharedPreferences.getInt("addTimeToPlayer", -1) == 1) {
                    returnIntent.putExtra("timeToAdd", sharedPreferences.getLong("timeToAdd", 0L))
                    returnIntent.putExtra("addTimeToPlayer", 1)
                }
                if (sharedPreferences.getInt("addTimeToPlayer", -1) == 2) {
                    returnIntent.putExtra("timeToAdd", sharedPreferences.getLong("timeToAdd", 0L))
                    returnIntent.putExtra("addTimeToPlayer", 2)
                }
                editor.putLong("timeToAdd", 0L)
                editor.putInt("addTimeToPlayer", -1)
                editor.remove("timeToAdd")
                editor.remove("addTimeToPlayer")
                editor.apply()
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        } else if (key == "moves_count") {
            // The moves_count extra falls back to true if the key is missing.
            returnIntent.putExtra("no_reset", true)
            returnIntent.putExtra("count_moves", sharedPreferences.getBoolean("moves_count", true))
        } else {
            returnIntent.putExtra("changed", 1)
        }
        // Runs after every branch, so the caller always receives the latest extras.
        setResult(RESULT_OK, returnIntent)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Returning false rejects every value offered through this listener.
        return false
    }
}
