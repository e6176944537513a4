/*
 * Holds one process-wide clock state in a Kotlin object: game mode, pause, start and
 * Bronstein-lock flags, the active turn, both PlayerState instances, display options, the per-move
 * time bonus and a view-reload flag. Callers read and write it through plain accessors.
 * setCurrentTurn also updates each player's own turn flag, and resetGame restores players, clocks
 * and turn to a fresh paused game while keeping the mode.
 */
package pl.norvevia.mg.chclock

object GameState {
    /*
Clock modes of the game.
 */
    const val _DEF_GAME_MODE_CLASSIC: Byte = 1
    const val _DEF_GAME_MODE_FISHER: Byte = 2
    const val _DEF_GAME_MODE_BRONSTEIN: Byte = 3
    const val _DEF_GAME_MODE_SANDGLASS: Byte = 4

    /*
    Turn codes.
     */
    const val _DEF_TURN_NO_ACTIVE_PLAYER: Byte = 0
    const val _DEF_TURN_PLAYER1: Byte = 1
    const val _DEF_TURN_PLAYER2: Byte = 2

    /*
    State variables
     */
    private var State_gameMode: Byte = _DEF_GAME_MODE_CLASSIC
    private var State_gameStarted: Boolean = false
    /**
     * Starts paused, so the clock does not run until unpauseGame is called.
     */
    private var State_isPaused: Boolean = true
    private var State_isBronsteinLockActive: Boolean = false
    private var State_CurrentTurn: Byte = _DEF_TURN_NO_ACTIVE_PLAYER
    private var State_Player1: PlayerState = PlayerState()
    private var State_Player2: PlayerState = PlayerState()
    private var State_showPlayersMovesCounters: Boolean = true
    private var State_allowNegativeTimers = false
    private var State_addingTimePerMove: Long = 0L
    /**
     * Starts true so the first screen draw happens; the clock ticker sets it again after each
     * decrement.
     */
    private var State_viewReloadNeeded: Boolean = true

    /*
    Function allows to set a player state for a player number.
     */
    fun setPlayerState(inp_newPlayerState: PlayerState, inp_playerNumber: Byte){

        // Player numbers other than 1 and 2 are ignored, and both stored states stay as they were.
        when (inp_playerNumber) {
            _DEF_CODE_PLAYER1 -> State_Player1 = inp_newPlayerState
            _DEF_CODE_PLAYER2 -> State_Player2 = inp_newPlayerState
        }
    }

    /*
    Function allows to get a player state for a player number.
     */
    fun getPlayerState(inp_playerNumber: Byte): PlayerState{
        // Any other number falls back to player 1 instead of failing.
        return when (inp_playerNumber){
            _DEF_CODE_PLAYER1 -> State_Player1
            _DEF_CODE_PLAYER2 -> State_Player2
            else -> State_Player1
        }
    }

    /*
    Function allows to set the currently active turn, using the turn code.
     */
    fun setCurrentTurn(inp_newTurnState: Byte){
        // The code is stored even when unrecognised, while the players' own turn flags are set so
        // at most one of them is on turn; unknown codes clear both, like the no-active-player
        // code.
        State_CurrentTurn = inp_newTurnState
        when (inp_newTurnState){
            _DEF_TURN_NO_ACTIVE_PLAYER -> {
                getPlayerState(_DEF_CODE_PLAYER1).unsetHisTurn()
                getPlayerState(_DEF_CODE_PLAYER2).unsetHisTurn()
            }
            _DEF_TURN_PLAYER1 -> {
                getPlayerState(_DEF_CODE_PLAYER1).setHisTurn()
                getPlayerState(_DEF_CODE_PLAYER2).unsetHisTurn()
            }
            _DEF_TURN_PLAYER2 -> {
                getPlayerState(_DEF_CODE_PLAYER1).unsetHisTurn()
                getPlayerState(_DEF_CODE_PLAYER2).setHisTurn()
            }
            else -> {
                getPlayerState(_DEF_CODE_PLAYER1).unsetHisTurn()
                getPlayerState(_DEF_CODE_PLAYER2).unsetHisTurn()
            }
        }
    }


    fun getCurrentTurn(): Byte{return State_CurrentTurn}

    /*
    Function switches color between WHITE and BLACK for given player
     */
    fun switchPlayerColor(inp_playerNumber: Byte){
        // Unlike getPlayerState, an unknown player number throws here.
        when (inp_playerNumber){
            _DEF_CODE_PLAYER1 -> State_Player1.switchPlayerColor()
            _DEF_CODE_PLAYER2 -> State_Player2.switchPlayerColor()
            else -> throw Exception("Wrong player number!")
        }
    }

    /*
    Switch between visible and not visible state of the move numbers of the players
     */
    fun switchPlayersMovesCountersVisibility(){
        when (State_showPlayersMovesCounters){
            true -> State_showPlayersMovesCounters = false
            false -> State_showPlayersMovesCounters = true
            else -> State_showPlayersMovesCounters = true
        }
    }

    /*
    'Getters' and 'setters' for variables.
     */
    fun getAddingTimePerMove(): Long = State_addingTimePerMove

    fun setAddingTimePerMove(inp_addingTimePerMove: Long){
        State_addingTimePerMove = inp_addingTimePerMove
    }

    fun getNegativeTimersAllowance(): Boolean = State_allowNegativeTimers

    fun setNegativeTimersAllowance(inp_allowNegativeCounters: Boolean){
        State_allowNegativeTimers = inp_allowNegativeCounters
    }

    fun getPlayersMovesCountersVisibility(): Boolean = State_showPlayersMovesCounters

    fun setPlayersMovesCountersVisibility(inp_showPlayersMoves: Boolean) {
        State_showPlayersMovesCounters = inp_showPlayersMoves
    }

    fun setGameMode(inp_newGameMode: Byte) {
        State_gameMode = inp_newGameMode
    }

    fun getGameMode(): Byte = State_gameMode

    fun setGameStarted(inp_isGameStarted: Boolean){
        State_gameStarted = inp_isGameStarted
    }

    fun isGameStarted(): Boolean = State_gameStarted

    fun pauseGame(){
        State_isPaused = true
    }

    fun unpauseGame(){
        State_isPaused = false
        // Unpausing is what marks the game as started, which ends the first-turn colour swap in
        // GameLogic.switchTurn.
        setGameStarted(true)
    }

    fun isGamePaused(): Boolean = State_isPaused

    fun setBronsteinLock(inp_isBronsteinLockActive: Boolean){
        State_isBronsteinLockActive = inp_isBronsteinLockActive
    }

    fun isBronsteinLockActive(): Boolean = State_isBronsteinLockActive

    fun setViewReloadNeeded(inp_viewReloadNeeded: Boolean){
        State_viewReloadNeeded = inp_viewReloadNeeded
    }

    fun isViewReloadNeeded(): Boolean = State_viewReloadNeeded

    /*
    Resets the game to default state without changing game mode (it resets all timers and moves number of the players).
     */
    fun resetGame(){
        // Pausing first leaves the reset game frozen: the ticker will not charge the fresh clocks
        // until unpauseGame.
        pauseGame()

        State_Player1.resetPlayerClock()
        State_Player2.resetPlayerClock()

        State_Player1.resetPlayerMoveNumber()
        State_Player2.resetPlayerMoveNumber()

        // Player 2, made Black just below, is flagged as the last mover, while player 1 starts as
        // White.
        State_Player1.setMadeLastMove(false)
        State_Player2.setMadeLastMove(true)

        State_Player1.playerColor = 'W'
        State_Player2.playerColor = 'B'

        State_gameStarted = false
        // The turn goes to player 1 through setCurrentTurn so the players' own turn flags are
        // updated too.
        setCurrentTurn(GameState._DEF_TURN_PLAYER1)
        // Writes the current mode back unchanged, so a reset keeps the selected mode.
        setGameMode(State_gameMode)
    }
}
