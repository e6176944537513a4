/*
 * Drives a two-player game clock on top of the shared GameState object: most methods pass reads
 * and writes straight to it, and the rest add turn switching, colour lookup and timer arithmetic.
 * The init block creates two Android Handlers and starts a self-reposting ticker. Every
 * _DEF_FREQUENCY_CLOCK milliseconds, that ticker takes time off the player on turn unless the game
 * is paused or a Bronstein lock is set, then raises the view-reload flag. A Bronstein delay sets
 * that lock and posts a delayed task that lifts it only if the same move is still in progress.
 */
package pl.norvevia.mg.chclock

import android.os.Handler
import kotlin.math.abs

// Identifier of the player (used in functions and additional matching player number with a button)
const val _DEF_CODE_PLAYER1: Byte = 1
const val _DEF_CODE_PLAYER2: Byte = 2

class GameLogic: iGameLogic {

    /*
    Handler is the class responsible for ticking the clock.
     */
    var handler_clockTicker: Handler
    var handler_bronsteinHandler: Handler

    init {
        // The no-argument Handler binds to the Looper of the constructing thread, so ticks and
        // lock releases run on that thread.
        handler_clockTicker = Handler()
        handler_bronsteinHandler = Handler()
        // The ticker runs from construction onward, but time only passes once the game is
        // unpaused, since GameState starts paused.
        _tickerClock(_DEF_FREQUENCY_CLOCK)
    }

    override fun isViewReloadNeeded() = GameState.isViewReloadNeeded()

    override fun setViewReloadNeeded(inp_viewReloadNeeded: Boolean) {
        GameState.setViewReloadNeeded(inp_viewReloadNeeded)
    }

    override fun resetGame() {
        GameState.resetGame()
        setViewReloadNeeded(true)
    }

    /**
     * Changing the mode always resets clocks, move numbers, colours and turn via resetGame, so a
     * mode switch mid-game starts over.
     */
    override fun setGameMode(inp_newGameMode: Byte) {
        GameState.setGameMode(inp_newGameMode)
        resetGame()
    }

    override fun getGameMode() = GameState.getGameMode()

    override fun pauseGame() {
        GameState.pauseGame()
    }

    override fun unpauseGame() {
        GameState.unpauseGame()
    }

    override fun isGamePaused(): Boolean = GameState.isGamePaused()

    override fun setBronsteinLock(inp_isBronsteinLockActive: Boolean){
        GameState.setBronsteinLock(inp_isBronsteinLockActive)
    }

    override fun isBronsteinLockActive(): Boolean = GameState.isBronsteinLockActive()

    /**
     * Clearing with a null token drops every pending runnable on both handlers, the self-reposting
     * ticker included, so no time passes until _tickerClock is posted again.
     */
    override fun stopTickerHandlers(){
        handler_clockTicker.removeCallbacksAndMessages(null)
        handler_bronsteinHandler.removeCallbacksAndMessages(null)
    }

    override fun setGameStarted(inp_isGameStarted: Boolean){
        GameState.setGameStarted(inp_isGameStarted)
    }

    override fun isGameStarted(): Boolean = GameState.isGameStarted()

    override fun getCurrentTurn(): Byte = GameState.getCurrentTurn()

    override fun setCurrentTurn(newCurrentTurn: Byte){
        when (newCurrentTurn){
            GameState._DEF_TURN_PLAYER1 -> GameState.setCurrentTurn(GameState._DEF_TURN_PLAYER1)
            GameState._DEF_TURN_PLAYER2 -> GameState.setCurrentTurn(GameState._DEF_TURN_PLAYER2)
            else -> throw Exception("Wrong current turn!")
        }
    }

    override fun switchTurn() {
        when (GameState.getCurrentTurn()){
            GameState._DEF_TURN_PLAYER1 -> {
                GameState.setCurrentTurn(GameState._DEF_TURN_PLAYER2)
            }
            GameState._DEF_TURN_PLAYER2 -> {
                GameState.setCurrentTurn(GameState._DEF_TURN_PLAYER1)
            }
            else -> {
                // The no-active-player code, or any other unexpected value, hands the turn to
                // player 1.
                GameState.setCurrentTurn(GameState._DEF_TURN_PLAYER1)
            }
        }
        // Special behaviour of the first turn in the game - switch colors of the players
        if (!isGameStarted()) {
            // After resetGame, player 1 is White and holds the turn; this first switch hands the
            // turn to player 2 and swaps colours, so the player now on turn is White and Black is
            // flagged as the last mover.
            switchPlayersColors()
            setLastMovedFlagForWhiteUnsetForBlack()
        }
    }

    override fun getMovesCountersVisibility(): Boolean = GameState.getPlayersMovesCountersVisibility()

    override fun setMovesCountersVisibility(inp_movesCountersVisibility: Boolean) {
        GameState.setPlayersMovesCountersVisibility(inp_movesCountersVisibility)
    }

    override fun getNegativeCountersAllowance(): Boolean = GameState.getNegativeTimersAllowance()

    override fun setNegativeCountersAllowance(inp_allowNegative: Boolean) {
        GameState.setNegativeTimersAllowance(inp_allowNegative)
    }

    override fun getAddingTimePerMove(): Long = GameState.getAddingTimePerMove()

    override fun setAddingTimePerMove(inp_addingTimePerMove: Long) {
        GameState.setAddingTimePerMove(inp_addingTimePerMove)
    }

    override fun getPlayerStateForButton(inp_buttonId: Byte) = when (inp_buttonId){
            _DEF_CODE_PLAYER1 -> GameState.getPlayerState(_DEF_CODE_PLAYER1)
            _DEF_CODE_PLAYER2 -> GameState.getPlayerState(_DEF_CODE_PLAYER2)
            else -> throw Exception("Wrong button ID.")
        }

    /**
     * Only player 1's colour is compared, and any mismatch returns player 2, so this relies on the
     * two players holding different colours; after a reset, 'B' yields player 2.
     */
    override fun getPlayerStateByColor(inp_color: Char) = when (inp_color){
        in charArrayOf('W', 'B') -> when (GameState.getPlayerState(_DEF_CODE_PLAYER1).playerColor){
                                        inp_color -> GameState.getPlayerState(_DEF_CODE_PLAYER1)
                                        else -> GameState.getPlayerState(_DEF_CODE_PLAYER2)
                                    }
        else -> throw Exception("Wrong button ID.")
    }

    override fun switchPlayersColors(){
        GameState.getPlayerState(_DEF_CODE_PLAYER1).switchPlayerColor()
        GameState.getPlayerState(_DEF_CODE_PLAYER2).switchPlayerColor()
    }

    /**
     * Sets White's madeLastMove flag to false and Black's to true, the same pattern resetGame
     * applies with player 1 as White.
     */
    override fun setLastMovedFlagForWhiteUnsetForBlack(){
        getPlayerStateByColor('W').setMadeLastMove(false)
        getPlayerStateByColor('B').setMadeLastMove(true)
    }

    /**
     * Player numbers other than 1 and 2, such as the no-active-player turn code, leave both clocks
     * unchanged.
     */
    override fun decrementPlayerTimer(inp_playerNumber: Byte, inp_timeToDecrement: Long){
        val _negativeAllowed = getNegativeCountersAllowance()
        when (inp_playerNumber){
            _DEF_CODE_PLAYER1 -> {
                val _playerState = GameState.getPlayerState(_DEF_CODE_PLAYER1)
                // Without negative timers, the clock only moves while it exceeds the step plus one
                // millisecond: with 100 ms steps, 250 drops to 150, then to 50, and then stays at
                // 50 because 50 > 101 is false.
                if (_playerState.getPlayerClock_asNumber() > (1+inp_timeToDecrement) || _negativeAllowed){
                    _playerState.decrementPlayerClock(inp_timeToDecrement = inp_timeToDecrement)
                    // In a sandglass game the time taken off goes to the waiting player.
                    if (getGameMode() == GameState._DEF_GAME_MODE_SANDGLASS) incrementPlayerTimer(_DEF_CODE_PLAYER2, inp_timeToDecrement)
                }
            }
            _DEF_CODE_PLAYER2 -> {
                val _playerState = GameState.getPlayerState(_DEF_CODE_PLAYER2)
                if (_playerState.getPlayerClock_asNumber() > (1+inp_timeToDecrement) || _negativeAllowed){
                    _playerState.decrementPlayerClock(inp_timeToDecrement = inp_timeToDecrement)
                    if (getGameMode() == GameState._DEF_GAME_MODE_SANDGLASS) incrementPlayerTimer(_DEF_CODE_PLAYER1, inp_timeToDecrement)
                }
            }
        }
    }

    override fun incrementPlayerTimer(inp_playerNumber: Byte, inp_timeToIncrement: Long){
        when (inp_playerNumber){
            _DEF_CODE_PLAYER1 -> GameState.getPlayerState(_DEF_CODE_PLAYER1).incrementPlayerClock(inp_timeToIncrement = inp_timeToIncrement)
            _DEF_CODE_PLAYER2 -> GameState.getPlayerState(_DEF_CODE_PLAYER2).incrementPlayerClock(inp_timeToIncrement = inp_timeToIncrement)
        }
    }

    /*
    The ticker for the clock.
     */
    fun _tickerClock(inp_refreshingTime: Long){

        // Each run schedules the next one, so the ticker is a chain of one-shot posts, each
        // waiting inp_refreshingTime after the previous run, not a fixed-rate timer.
        handler_clockTicker.postDelayed(object : Runnable{
            override fun run() {

                // The turn code doubles as the player number, since both use 1 and 2; a Bronstein
                // lock freezes the running clock without pausing the game.
                if (!isGamePaused() && !isBronsteinLockActive()){
                    decrementPlayerTimer(inp_playerNumber = getCurrentTurn(), inp_timeToDecrement = inp_refreshingTime)
                    setViewReloadNeeded(true)
                }
                _tickerClock(inp_refreshingTime = inp_refreshingTime)

            }
        }, inp_refreshingTime)

    }

    /*
    If there is a need for deactivating a Bronstein lock for a move, this handler will unlock the move.
    @param long inp_delay - delay in milliseconds after there should be Bronstein lock lifted.
    @param int inp_playerMoveNumber - current number of a player's move for validating the lock lifting for a move.
     */
    fun _tickerActivateBronsteinLock(inp_delay: Long, inp_playerMoveNumber: Int, inp_currentTurn: Byte){
        // The lock is set before posting, so the ticker stops charging the mover for the whole
        // delay.
        setBronsteinLock(true)
        handler_bronsteinHandler.postDelayed(object : Runnable{
            override fun run() {
                // The captured turn and move number identify the move; once the player has moved
                // on, this stale task leaves the lock alone, so it cannot lift a lock set for a
                // later move.
                if (getCurrentTurn() == inp_currentTurn && getPlayerStateForButton(inp_currentTurn).playerMoveNumber == inp_playerMoveNumber){
                    setBronsteinLock(false)
                }
            }
        }, inp_delay)
    }

    companion object {

        /*
        Frequency of the clock ticker in milliseconds
         */
        const val _DEF_FREQUENCY_CLOCK = 100L

        /*
        Formats clock value in milliseconds to be readable.
         */
        fun formatUserClockToString(inp_userClock: Long): String{
            // Example: -3723500 ms gives -3723 s after truncating division, then 3 seconds, 2
            // minutes and 1 hour after abs, printed as "- 01:02.03"; hours are not wrapped, and
            // -500 ms prints "- 00:00.00".
            val _isClockNegative: Boolean = inp_userClock < 0
            val _returnedValue_inSeconds = inp_userClock/1000
            val _clockValue_seconds: Long = abs(_returnedValue_inSeconds%(60))
            val _clockValue_minutes: Long = abs((_returnedValue_inSeconds/(60))%(60))
            val _clockValue_hours: Long = abs((_returnedValue_inSeconds/(60))/(60))
            val _formatedValue = String.format("%02d:%02d.%02d", _clockValue_hours, _clockValue_minutes, _clockValue_seconds)

            return if (_isClockNegative) "- $_formatedValue" else _formatedValue
        }

        /**
         * Pads to three digits after a hash, so 7 becomes "#007"; values over 999 print in full.
         */
        fun formatPlayerMoveNumberToString(inp_playerMoveNumber: Int): String{
            return String.format("#%03d", inp_playerMoveNumber)
        }

    }
}
