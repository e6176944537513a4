/*
 * Checks GameLogic's clock rules against the player states it shares with GameState: how clocks
 * are formatted as text, how a decrement stops at zero or runs below it, how switching turns
 * treats colours before and after the start, and how a player is found by colour. Each test builds
 * its own GameLogic, resets it, and reads both players from GameState, so assertions on player1
 * and player2 see every change made through game.
 */
package pl.norvevia.mg.chclock

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameLogicTest {

    private val game = GameLogic().apply { resetGame() }
    private val player1 = GameState.getPlayerState(_DEF_CODE_PLAYER1)
    private val player2 = GameState.getPlayerState(_DEF_CODE_PLAYER2)

    @Test
    fun formatsClocksBelowZeroWithASignAndAbsoluteFields() {
        // 3725999 ms is 1 h, 2 min and 5.999 s, shown as hours:minutes.seconds with the fraction
        // dropped rather than rounded.
        assertEquals("01:02.05", GameLogic.formatUserClockToString(3725999))
        // A negative value prints "- " followed by the fields of its absolute value.
        assertEquals("- 01:02.05", GameLogic.formatUserClockToString(-3725999))
        // The sign stays even when every field is zero.
        assertEquals("- 00:00.00", GameLogic.formatUserClockToString(-999))
    }

    @Test
    fun clockStopsJustAboveZeroUnlessNegativeIsAllowed() {
        game.setGameMode(GameState._DEF_GAME_MODE_SANDGLASS)
        game.setNegativeCountersAllowance(false)
        player1.setPlayerClock(0)
        // The clock holds 150, so the first decrement leaves 50 and a second one would end at -50.
        player1.incrementPlayerClock(150)
        player2.setPlayerClock(0)
        game.decrementPlayerTimer(_DEF_CODE_PLAYER1, 100)
        // With negatives off, this decrement is refused and the clock stays at 50.
        game.decrementPlayerTimer(_DEF_CODE_PLAYER1, 100)
        assertEquals(50L, player1.getPlayerClock_asNumber())
        // The waiting player gains only the time actually taken off.
        assertEquals(100L, player2.getPlayerClock_asNumber())
        game.setNegativeCountersAllowance(true)
        // Once negatives are allowed, the same decrement goes through: 50 - 100 = -50.
        game.decrementPlayerTimer(_DEF_CODE_PLAYER1, 100)
        assertEquals(-50L, player1.getPlayerClock_asNumber())
    }

    @Test
    fun switchTurnSwapsColoursOnlyBeforeTheStart() {
        // While the game is still paused at the start, a switch passes the turn and also swaps the
        // colours.
        game.switchTurn()
        assertEquals(GameState._DEF_TURN_PLAYER2, game.getCurrentTurn())
        assertEquals('B', player1.playerColor)
        assertTrue(player1.madeLastMove())
        assertFalse(player2.madeLastMove())
        game.unpauseGame()
        // After unpausing, a switch passes the turn back but leaves the colours as they are.
        game.switchTurn()
        assertEquals(GameState._DEF_TURN_PLAYER1, game.getCurrentTurn())
        assertTrue(player1.isHisTurn() && !player2.isHisTurn())
        assertEquals('B', player1.playerColor)
        GameState.setCurrentTurn(GameState._DEF_TURN_NO_ACTIVE_PLAYER)
        // When no player is active, a switch gives the turn to player 1.
        game.switchTurn()
        assertEquals(GameState._DEF_TURN_PLAYER1, game.getCurrentTurn())
    }

    @Test
    fun playerStateByColorFollowsTheSwappedColours() {
        // After resetGame, player 1 holds white.
        assertSame(player1, game.getPlayerStateByColor('W'))
        game.switchPlayersColors()
        assertSame(player2, game.getPlayerStateByColor('W'))
        assertSame(player1, game.getPlayerStateByColor('B'))
        // An unknown colour makes the lookup throw.
        assertTrue(runCatching { game.getPlayerStateByColor('X') }.isFailure)
    }
}
