/*
 * Defines the game-logic contract the UI works against. It maps button ids and colors to
 * PlayerState objects, and it tracks the current turn, game mode, pause state and option flags. It
 * also moves time on or off a player's timer.
 */
package pl.norvevia.mg.chclock

interface iGameLogic {

    /**
     * Players are looked up by a Byte button id here, by a Char color in getPlayerStateByColor and
     * by a Byte player number in the timer methods.
     */
    fun getPlayerStateForButton(inp_buttonId: Byte): PlayerState
    fun isViewReloadNeeded(): Boolean
    fun setViewReloadNeeded(inp_viewReloadNeeded: Boolean)
    fun isGameStarted(): Boolean
    fun setGameStarted(inp_isGameStarted: Boolean)
    fun resetGame()
    fun stopTickerHandlers()
    fun getCurrentTurn(): Byte
    fun setCurrentTurn(newCurrentTurn: Byte)
    fun getGameMode(): Byte
    fun setGameMode(inp_newGameMode: Byte)
    fun isBronsteinLockActive(): Boolean
    fun setBronsteinLock(inp_isBronsteinLockActive: Boolean)
    fun getMovesCountersVisibility(): Boolean
    fun setMovesCountersVisibility(inp_movesCountersVisibility: Boolean)
    fun getNegativeCountersAllowance(): Boolean
    fun setNegativeCountersAllowance(inp_allowNegative: Boolean)
    /**
     * The result is nullable, so callers must handle a color that matches no player.
     */
    fun getPlayerStateByColor(inp_color: Char): PlayerState?
    fun isGamePaused(): Boolean
    fun pauseGame()
    fun unpauseGame()
    fun setLastMovedFlagForWhiteUnsetForBlack()
    fun switchTurn()
    fun switchPlayersColors()
    fun getAddingTimePerMove(): Long
    fun setAddingTimePerMove(inp_addingTimePerMove: Long)
    fun decrementPlayerTimer(inp_playerNumber: Byte, inp_timeToDecrement: Long)
    fun incrementPlayerTimer(inp_playerNumber: Byte, inp_timeToIncrement: Long)

} // iGameLogic()
