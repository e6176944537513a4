/*
 * Asks for a game time in hours, minutes and seconds in a preference dialog and, when confirmed,
 * saves the total in seconds under game_time_settings in the default shared preferences.
 * onCreateDialogView keeps the view and the preference store that onDialogClosed relies on, so it
 * must run first. Cancelling writes nothing.
 */
package pl.norvevia.mg.chclock

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.DialogPreference
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

class DialogSetTime: DialogPreference {
    private var pref: SharedPreferences? = null
    internal var root: View? = null
    private lateinit var myContext: Context

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,attrs,defStyle) {
        myContext = context
        // The preference does not save itself; onDialogClosed writes the key directly.
        setPersistent(false)
        setDialogLayoutResource(R.xml.dialog_set_time)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        myContext = context
        setPersistent(false)
        setDialogLayoutResource(R.xml.dialog_set_time)
    }
    override fun onCreateDialogView(): View? {
        root = super.onCreateDialogView()
        pref = PreferenceManager.getDefaultSharedPreferences(myContext)
        return root
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        super.onClick(dialog, which)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        super.onDialogClosed(positiveResult)
        if (!positiveResult) return

        val xhours =  root!!.findViewById<EditText>(R.id.EditTxt_setTime_hours)
        val xminutes =  root!!.findViewById<EditText>(R.id.EditTxt_setTime_minutes)
        val xseconds =  root!!.findViewById<EditText>(R.id.EditTxt_setTime_seconds)

        // Empty fields are filled with 0 so that toInt sees a number.
        if (xhours.text.toString().length == 0) { xhours.setText("0")}
        if (xminutes.text.toString().length == 0) { xminutes.setText("0")}
        if (xseconds.text.toString().length == 0) { xseconds.setText("0")}
        val shours = xhours.text.toString().toInt()
        val sminutes = xminutes.text.toString().toInt()
        val sseconds = xseconds.text.toString().toInt()

        // The total is in seconds; for example, 2 h 0 min 0 s gives 7200.
        val setTimeval = (shours *3600 + sminutes *60 + sseconds).toLong()
        val editor = pref!!.edit()
        // Written as a string, so "7200" is stored rather than an integer.
        editor.putString("game_time_settings", "$setTimeval")
        editor.apply()
    }

}
