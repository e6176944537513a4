package pl.norvevia.mg.chclock

import CustomButtons.TimeButton
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithBothClocksAtFifteenMinutes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.button_time_1, R.id.button_time_2))
            assertTrue(activity.findViewById<TimeButton>(id).text.startsWith("00:15.00"))
    }
}
