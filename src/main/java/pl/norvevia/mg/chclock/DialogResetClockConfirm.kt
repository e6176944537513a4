/*
 * Confirmation dialog preference that, when accepted, sets the reset_clocks flag to true in the
 * default shared preferences; cancelling writes nothing. Its view and preferences are captured
 * when the dialog view is built, and this class only ever sets the flag, never clears it.
 */
package pl.norvevia.mg.chclock

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.DialogPreference
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.View

class DialogResetClockConfirm : DialogPreference {
    private var pref: SharedPreferences? = null
    internal var root: View? = null
    private lateinit var myContext: Context

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,attrs,defStyle) {
        myContext = context
        // The flag is written by hand on close, so the framework does not persist this
        // preference's own value.
        setPersistent(false)
        setDialogLayoutResource(R.xml.dialog_reset_clocks)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        myContext = context
        setPersistent(false)
        setDialogLayoutResource(R.xml.dialog_reset_clocks)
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
        val editor = pref!!.edit()
        // The editor is always created, but only a confirmed dialog applies the change.
        if (positiveResult) {
            editor.putBoolean("reset_clocks", true)
            editor.apply()
        }
    }
}
