package pl.norvevia.mg.chclock

/**
 * A player is looked up either by a Byte button id or by a Char color.
 */
interface iGameLogic {

    fun getPlayerStateForButton(inp_buttonId: Byte): PlayerState
    var isViewReloadNeeded: Boolean
    var isGameStarted: Boolean
    fun resetGame()
    fun stopTickerHandlers()
    var currentTurn: Byte
    var gameMode: Byte
    val isBronsteinLockActive: Boolean
    fun setBronsteinLock(inp_isBronsteinLockActive: Boolean)
    var movesCountersVisibility: Boolean
    var negativeCountersAllowance: Boolean
    /**
     * The return type is nullable, so callers must handle a color that matches no player.
     */
    fun getPlayerStateByColor(inp_color: Char): PlayerState?
    val isGamePaused: Boolean
    fun pauseGame()
    fun unpauseGame()
    fun setLastMovedFlagForWhiteUnsetForBlack()
    fun switchTurn()
    fun switchPlayersColors()
    var addingTimePerMove: Long
    fun decrementPlayerTimer(inp_playerNumber: Byte, inp_timeToDecrement: Long)
    fun incrementPlayerTimer(inp_playerNumber: Byte, inp_timeToIncrement: Long)

} // iGameLogic()
