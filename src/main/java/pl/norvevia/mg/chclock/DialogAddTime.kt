/*
 * Asks for an hours/minutes/seconds amount and a target player in a preference dialog and, when
 * confirmed, writes them as a request into the default shared preferences. onCreateDialogView must
 * run first, because it keeps the inflated view and the preference store that onDialogClosed
 * reads. A cancelled dialog writes nothing.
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
import android.widget.RadioButton

class DialogAddTime: DialogPreference {
    private var pref: SharedPreferences? = null
    internal var root: View? = null
    private lateinit var myContext: Context

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,attrs,defStyle) {
        myContext = context
        // The preference saves no value of its own; onDialogClosed writes separate keys by hand.
        setPersistent(false)
        setDialogLayoutResource(R.xml.dialog_add_time)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        myContext = context
        setPersistent(false)
        setDialogLayoutResource(R.xml.dialog_add_time)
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

    /**
     * Reads the radio buttons and the three number fields from the view captured in
     * onCreateDialogView, then writes every key in one editor batch.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        super.onDialogClosed(positiveResult)
        if (!positiveResult) return
        val rbAddtoP1 = root!!.findViewById<RadioButton>(R.id.radio_addTimeToP1)
        val rbAddtoP2 = root!!.findViewById<RadioButton>(R.id.radio_addTimeToP2)
        val xhours = root!!.findViewById<EditText>(R.id.EditTxt_hours)
        val xminutes =  root!!.findViewById<EditText>(R.id.EditTxt_minutes)
        val xseconds =  root!!.findViewById<EditText>(R.id.EditTxt_seconds)

        // Empty fields are set to 0 so the parses below always get a number.
        if (xhours.text.toString().length == 0) { xhours.setText("0")}
        if (xminutes.text.toString().length == 0) { xminutes.setText("0")}
        if (xseconds.text.toString().length == 0) { xseconds.setText("0")}
        val shours = xhours.text.toString().toInt()
        val sminutes = xminutes.text.toString().toInt()
        val sseconds = xseconds.text.toString().toInt()

        val editor = pref!!.edit()
        // random value so that the stored preference usually changes with each request
        editor.putInt("addTheTime", (Math.random()*200).toInt() )
        // Converts to milliseconds; for example, 1 h 2 min 5 s gives (3600 + 120 + 5) * 1000 =
        // 3725000.
        val newTime = (shours *3600 + sminutes *60 + sseconds).toLong()*1000
        // Player 1 is checked first, so if both buttons were somehow checked, player 1 wins.
        when {
            rbAddtoP1.isChecked -> { editor.putLong("timeToAdd", newTime )
                editor.putInt("addTimeToPlayer", 1)
            }
            rbAddtoP2.isChecked -> { editor.putLong("timeToAdd", newTime )
                editor.putInt("addTimeToPlayer", 2)
            }
            else -> { editor.putLong("timeToAdd", 0 )
                editor.putInt("addTimeToPlayer", -1)
            }
        }
        editor.apply()
    }

}
