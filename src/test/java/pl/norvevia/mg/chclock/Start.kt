package pl.norvevia.mg.chclock

import CustomButtons.TimeButton
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here: launches MainActivity under Robolectric, its host, and prints what the main
 * screen shows. Run by the README's start command only; its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun printMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun backgroundName(view: View) =
            activity.resources.getResourceEntryName(shadowOf(view.background).createdFromResId)
        for ((name, id) in listOf("Top (player 1)" to R.id.button_time_1, "Bottom (player 2)" to R.id.button_time_2)) {
            val button = activity.findViewById<TimeButton>(id)
            println("$name: ${button.text.toString().replace("\n\n", "  ")}" +
                    (if (button.isActive()) ", active" else ", not active") + ", ${backgroundName(button)}")
        }
        println("Play/pause shows: ${backgroundName(activity.findViewById(R.id.button_image_playPause))}")
    }
}
