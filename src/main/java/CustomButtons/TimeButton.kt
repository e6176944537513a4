package CustomButtons

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * A player's time button, which remembers whether its player is on turn.
 */
class TimeButton(context: Context, attrs: AttributeSet) : Button(context, attrs) {

    private var active = false

    fun setActive() {
        active = true
    }

    fun setInactive() {
        active = false
    }

    fun isActive(): Boolean = active
}
