/*
 * Holds one player's clock state: color, whether it is their turn, a move counter, a last-move
 * flag and the remaining time in milliseconds. The color setter only ever stores 'W' or 'B'. The
 * clock is set in seconds through setPlayerClock, but it is adjusted and read in milliseconds.
 * String forms of the clock and move count come from GameLogic formatters.
 */
package pl.norvevia.mg.chclock

class PlayerState {

    // ------------------------------------------------------------
    // VARIABLES
    // ------------------------------------------------------------

    var playerColor: Char = 'W'
        set(inp_colorNew) {
            // Any character other than 'W' or 'B' is stored as 'W', so playerColor only holds one
            // of those two values.
            when (inp_colorNew) {
                'W' -> field = 'W'
                'B' -> field = 'B'
                else -> field = 'W'
            }
        }
    private var isNowHisTurn = false
    private var playerClock = 0L
    var playerMoveNumber: Int = 0
    private var madeLastMove = false

    // ------------------------------------------------------------
    // COLOR METHODS
    // ------------------------------------------------------------

    fun resetPlayerColor() {
        playerColor = 'W'
    }

    fun switchPlayerColor() {
        // Each assignment here goes through the setter above, so the result is still limited to
        // 'W' or 'B'.
        when (playerColor) {
            'W' -> playerColor = 'B'
            'B' -> playerColor = 'W'
            else -> playerColor = 'W'
        }
    } // switchPlayerColor()

    // ------------------------------------------------------------
    // TURN METHODS
    // ------------------------------------------------------------

    fun setHisTurn() {
        isNowHisTurn = true
    }

    fun unsetHisTurn() {
        isNowHisTurn = false
    }

    fun isHisTurn(): Boolean {
        return isNowHisTurn
    }

    // ------------------------------------------------------------
    // MOVE COUNTER METHODS
    // ------------------------------------------------------------

    fun resetPlayerMoveNumber() {
        playerMoveNumber = 0
    }

    fun incrementPlayerMoveNumber() {
        playerMoveNumber++
    }

    fun getPlayerMoveNumber_asString(): String {
        return GameLogic.formatPlayerMoveNumberToString(playerMoveNumber)
    }

    fun madeLastMove(): Boolean {
        return madeLastMove
    }

    fun setMadeLastMove(inp_madeLastMove: Boolean) {
        madeLastMove = inp_madeLastMove
    }

    // ------------------------------------------------------------
    // CLOCK METHODS
    // ------------------------------------------------------------

    fun resetPlayerClock() {
        // The reset value is in milliseconds: 3599000 ms is 3599 s, which is 59 minutes 59
        // seconds.
        playerClock = 3599000L
    }

    // input is in seconds, the clock is kept in milliseconds
    fun setPlayerClock(inp_newPlayerClock: Long) {
        // Example: an input of 300 is stored as 300000 ms.
        playerClock = inp_newPlayerClock * 1000
    }

    fun decrementPlayerClock(inp_timeToDecrement: Long) {
        // The amount is in milliseconds, unlike setPlayerClock, and nothing here stops the total
        // from dropping below zero.
        playerClock -= inp_timeToDecrement
    }

    fun incrementPlayerClock(inp_timeToIncrement: Long) {
        // Also in milliseconds, with no upper bound applied.
        playerClock += inp_timeToIncrement
    }

    fun getPlayerClock_asNumber(): Long {
        return playerClock
    }

    fun getPlayerClock_asString(): String {
        // The displayed form depends entirely on GameLogic.formatUserClockToString, which is given
        // the raw millisecond value.
        return (GameLogic.formatUserClockToString(playerClock))
    }

} // PlayerState()
