/*
 * Drives a two-player chess clock screen. It reads clock settings from the default shared
 * preferences into a GameLogic, paints each player's TimeButton with styled text, and hands the
 * turn over when a button is tapped. A Handler re-posts itself every 70 ms and repaints only when
 * the game raises its view-reload flag, then clears that flag. Taps, the play/pause button and
 * results returned from SettingsActivity change game state and then either redraw at once or raise
 * the flag. Tickers stop in onStop and restart in onRestart, and an interstitial ad is loaded at
 * start and may be shown after settings change.
 */
package pl.norvevia.mg.chclock

import CustomButtons.CustomTypefaceSpan
import CustomButtons.TimeButton

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.RelativeSizeSpan
import android.view.WindowManager
import android.widget.ImageButton

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import kotlin.random.Random

class MainActivity : Activity() {

    /**
     * The static initializer loads the native library when the class is first initialized, which
     * must happen before stringFromJNI can be called.
     */
    companion object {
        /**
         * Request code that onActivityResult matches to recognise the reply from SettingsActivity.
         */
        const val _DEF_CODE_ACTIVITY_OPTIONS = 666

        /**
         * Delay in milliseconds between runs of the redraw ticker.
         */
        const val _DEF_FREQUENCY_REDRAW: Long = 70
        /**
         * Selector values accepted by getButtonTextSize; any other value makes it throw.
         */
        const val _DEF_TEXT_SIZE_MOVES_COUNTER = 0
        const val _DEF_TEXT_SIZE_TIMER = 1

        init {
            System.loadLibrary("native-lib")
        }
    }

    /**
     * Single game instance; every listener, renderer and ticker in this activity reads and changes
     * it.
     */
    private var myGame = GameLogic()
    /**
     * Created when the activity is constructed, so the redraw runnables run on that thread's
     * looper; stopTickerRedraw clears every message on it.
     */
    private val tickerRedraw = Handler()
    private var isTablet = false
    private var isBigTablet = false
    /**
     * Assigned in onCreate and read in onActivityResult, which can only run after onCreate.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Order matters here: tablet flags are set before any text is sized, the layout exists before
     * listeners are attached, and defaults are written before the preferences are read back into
     * the game.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myGame.resetGame()
        detectTabletMode()
        setContentView(R.layout.activity_main)
        initOnClickListeners()
        initSharedPreferences()
        updateGameStateFromSharedPreferences()

        // Player 2 starts as black and player 1 holds the first turn, so button 1 is shown active.
        myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).playerColor = 'B'
        myGame.setCurrentTurn(GameState._DEF_TURN_PLAYER1)
        findViewById<TimeButton>(R.id.button_time_1).setActive()

        redrawTimeButtons()
        redrawPlayPauseButton()

        // Starts the self-repeating repaint loop.
        _tickerRedraw(_DEF_FREQUENCY_REDRAW)

        MobileAds.initialize(this) { }

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // Sets a maximum ad content rating on the global request configuration before the first ad
        // is requested.
        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setMaxAdContentRating("G")
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        // Requests the first interstitial; onActivityResult shows it only once isLoaded is true.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Each flag can only be switched on here, never off. When both are set, getButtonTextSize uses
     * the big-tablet sizes.
     */
    private fun detectTabletMode() {
        val tabletTag = resources.getBoolean(R.bool.isTablet)
        val bigTabletTag = resources.getBoolean(R.bool.isBigTablet)
        if (tabletTag)
            isTablet = true
        if (bigTabletTag)
            isBigTablet = true
    }

    /**
     * Writes a default for each key only when it is missing, so values the user already chose are
     * kept. The defaults are "900" game time, move counting on, negative clocks off and the
     * "no_delay" mode.
     */
    fun initSharedPreferences() {
        val mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = mySharedPreferences.edit()

        if (!mySharedPreferences.contains("game_time_settings")) {
            editor.putString("game_time_settings", "900")
            editor.apply()
        }

        if (!mySharedPreferences.contains("moves_count")) {
            editor.putBoolean("moves_count", true)
            editor.apply()
        }

        if (!mySharedPreferences.contains("allow_negative")) {
            editor.putBoolean("allow_negative", false)
            editor.apply()
        }

        if (!mySharedPreferences.contains("counting_time_mode")) {
            editor.putString("counting_time_mode", "no_delay")
            editor.apply()
        }
    }

    /**
     * Copies every stored setting into myGame, and also sets or clears the window's keep-screen-on
     * flag, which is true when that key was never stored.
     */
    fun updateGameStateFromSharedPreferences() {
        setGameModeFromSharedPreferences()

        var tempPreferences: String
        val settings = PreferenceManager.getDefaultSharedPreferences(this)

        tempPreferences = settings.getString("game_time_settings", "900")
        // The same value resets both players' clocks.
        val timerResetTime = tempPreferences.toLong()

        if (settings.getBoolean("keep_screen_on", true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).setPlayerClock(timerResetTime)
        myGame.getPlayerStateForButton(_DEF_CODE_PLAYER1).setPlayerClock(timerResetTime)

        myGame.setMovesCountersVisibility(settings.getBoolean("moves_count", true))
        myGame.setNegativeCountersAllowance(settings.getBoolean("allow_negative", false))

        tempPreferences = settings.getString("adding_time_settings", "0")
        // The stored value is multiplied by 1000 before it reaches the game, so "5" becomes 5000,
        // and the default "0" turns per-move extra time off.
        val buffor = tempPreferences.toLong()
        myGame.setAddingTimePerMove(buffor * 1000)
    }

    /**
     * Maps the stored mode string to a game mode constant. An unknown string leaves the current
     * mode as it was.
     */
    fun setGameModeFromSharedPreferences() {
        val settings = PreferenceManager.getDefaultSharedPreferences(this)
        val preferencesString = settings.getString("counting_time_mode", "no_delay")
        if (preferencesString != null) {
            when (preferencesString) {
                "fisher" -> myGame.setGameMode(GameState._DEF_GAME_MODE_FISHER)
                "bronstein" -> myGame.setGameMode(GameState._DEF_GAME_MODE_BRONSTEIN)
                "no_delay" -> myGame.setGameMode(GameState._DEF_GAME_MODE_CLASSIC)
                "sandglass" -> myGame.setGameMode(GameState._DEF_GAME_MODE_SANDGLASS)
            }
        }
    }

    external fun stringFromJNI(): String

    /**
     * Returns relative text scales: timer 3 and move counter 1 on phones, 5 and 1.5 on tablets, 6
     * and 1.75 on big tablets. The big-tablet check comes first.
     */
    fun getButtonTextSize(inp_whatText: Int): Float {
        var timerSize = 3f
        var movesCounterSize = 1f
        if (isBigTablet) {
            timerSize = 6f
            movesCounterSize = 1.75f
        } else if (isTablet) {
            timerSize = 5f
            movesCounterSize = 1.5f
        }

        when (inp_whatText) {
            _DEF_TEXT_SIZE_MOVES_COUNTER -> return movesCounterSize
            _DEF_TEXT_SIZE_TIMER -> return timerSize
            else -> throw Exception("Wrong size flag.")
        }
    }

    /**
     * Builds "clock\n\nmoves". The timer spans end at timer.length - 1, just before the last
     * newline, and the move-counter spans run from there to the end. With a 5-character clock and
     * "12" moves, timer is 7 characters long, so the timer styling covers 0 to 6 and the counter
     * styling covers 6 to 9.
     */
    fun getButtonSpannableText(inp_PlayerState: PlayerState): SpannableString {
        val timer = inp_PlayerState.getPlayerClock_asString()
            .plus("\n\n")
        val moveNumberToAddToText: String
        if (myGame.getMovesCountersVisibility())
            moveNumberToAddToText = inp_PlayerState.getPlayerMoveNumber_asString()
        else
            moveNumberToAddToText = ""
        val combinedText = timer.plus(moveNumberToAddToText)
        val spanStringText = SpannableString(combinedText)
        // The font is loaded from assets on every call, and so on every redraw.
        val typefaceToApplyToButton = Typeface.createFromAsset(assets, "fonts/NovaSquare.ttf")
        val timerSize = getButtonTextSize(_DEF_TEXT_SIZE_TIMER)
        val movesCounterSize = getButtonTextSize(_DEF_TEXT_SIZE_MOVES_COUNTER)

        spanStringText.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0,
            timer.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanStringText.setSpan(
            CustomTypefaceSpan("", typefaceToApplyToButton),
            0, timer.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spanStringText.setSpan(
            RelativeSizeSpan(timerSize), 0, timer.length - 1, 0
        )
        spanStringText.setSpan(
            RelativeSizeSpan(movesCounterSize),
            timer.length - 1,
            timer.length + moveNumberToAddToText.length, 0
        )
        spanStringText.setSpan(
            ForegroundColorSpan(Color.LTGRAY),
            timer.length - 1,
            timer.length + moveNumberToAddToText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanStringText.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
            timer.length - 1,
            timer.length + moveNumberToAddToText.length, 0
        )
        // Indents the move counter by 90 pixels on its first line only.
        spanStringText.setSpan(
            LeadingMarginSpan.Standard(90, 0),
            timer.length - 1,
            timer.length + moveNumberToAddToText.length, 0
        )
        return spanStringText
    }

    /**
     * Sets each button's active state from whose turn it is. When neither player has the turn, the
     * buttons are left unchanged.
     */
    fun setButtonsActivity() {
        if (GameState.getPlayerState(_DEF_CODE_PLAYER1).isHisTurn()) {
            findViewById<TimeButton>(R.id.button_time_1).setActive()
            findViewById<TimeButton>(R.id.button_time_2).setInactive()
        }
        if (GameState.getPlayerState(_DEF_CODE_PLAYER2).isHisTurn()) {
            findViewById<TimeButton>(R.id.button_time_1).setInactive()
            findViewById<TimeButton>(R.id.button_time_2).setActive()
        }
    }

    fun renderTimeButton(
        inp_timeButtonToChange: TimeButton,
        inp_PlayerState: PlayerState,
        inp_rotateDegrees: Float = 0f
    ) {
        // Runs first so that isActive below matches the current turn when the background is
        // chosen.
        setButtonsActivity()
        val playerColor = inp_PlayerState.playerColor
        inp_timeButtonToChange.setText(getButtonSpannableText(inp_PlayerState))
        inp_timeButtonToChange.rotation = inp_rotateDegrees

        // The background depends on both the player's colour and the button's active state. Any
        // colour other than 'W' or 'B' throws.
        when (playerColor) {
            'W' ->
                if (inp_timeButtonToChange.isActive())
                    inp_timeButtonToChange.setBackgroundResource(R.drawable.button_background_white_active)
                else
                    inp_timeButtonToChange.setBackgroundResource(R.drawable.button_background_white_not_active)
            'B' ->
                if (inp_timeButtonToChange.isActive())
                    inp_timeButtonToChange.setBackgroundResource(R.drawable.button_background_black_active)
                else
                    inp_timeButtonToChange.setBackgroundResource(R.drawable.button_background_black_not_active)
            else -> throw Exception("Wrong player color")
        }
    }

    fun renderOptions() {
        startActivityForResult(
            Intent(this, SettingsActivity::class.java),
            _DEF_CODE_ACTIVITY_OPTIONS
        )
    }

    fun redrawPlayPauseButton() {
        if (myGame.isGamePaused()) {
            // The safe call lets this run even if the layout has no play/pause button.
            findViewById<ImageButton>(R.id.button_image_playPause)?.setBackgroundResource(R.drawable.button_play)
        } else {
            findViewById<ImageButton>(R.id.button_image_playPause)?.setBackgroundResource(R.drawable.button_pause)
        }
    }

    /**
     * Button 1 is turned 180 degrees, so it reads upside down relative to button 2.
     */
    fun redrawTimeButtons() {
        renderTimeButton(
            inp_timeButtonToChange = findViewById<TimeButton>(R.id.button_time_1),
            inp_PlayerState = GameState.getPlayerState(_DEF_CODE_PLAYER1),
            inp_rotateDegrees = 180f
        )

        renderTimeButton(
            inp_timeButtonToChange = findViewById<TimeButton>(R.id.button_time_2),
            inp_PlayerState = GameState.getPlayerState(_DEF_CODE_PLAYER2)
        )
    }

    private fun stopTickerRedraw() {
        tickerRedraw.removeCallbacksAndMessages(null)
    }

    /**
     * Each run posts the next one, so the loop keeps going until stopTickerRedraw clears the
     * handler. It repaints only when the game has raised the reload flag.
     */
    fun _tickerRedraw(inp_refreshingTime: Long) {
        tickerRedraw.postDelayed(object : Runnable {
            override fun run() {
                if (myGame.isViewReloadNeeded()) {
                    redrawTimeButtons()
                    redrawPlayPauseButton()
                    myGame.setViewReloadNeeded(false)
                }
                _tickerRedraw(inp_refreshingTime)
            }
        }, inp_refreshingTime)
    }

    /**
     * Stops the game's tickers and the redraw loop so neither keeps running while the activity is
     * not visible.
     */
    override fun onStop() {
        super.onStop()
        myGame.stopTickerHandlers()
        stopTickerRedraw()
    }

    /**
     * Restarts the tickers stopped in onStop; onCreate is not run again on this path.
     */
    override fun onRestart() {
        super.onRestart()
        myGame._tickerClock(GameLogic._DEF_FREQUENCY_CLOCK)
        _tickerRedraw(_DEF_FREQUENCY_REDRAW)

    }

    fun initOnClickListeners() {
        findViewById<ImageButton>(R.id.button_image_settings).setOnClickListener {
            renderOptions()
            // This redraw runs right after the settings screen is launched, not after it returns;
            // the settings result is picked up later by onActivityResult.
            redrawTimeButtons()
        }

        findViewById<ImageButton>(R.id.button_image_playPause).setOnClickListener {
            if (myGame.isGamePaused())
                myGame.unpauseGame()
            else
                myGame.pauseGame()

            redrawTimeButtons()
            redrawPlayPauseButton()
        }

        findViewById<TimeButton>(R.id.button_time_1).setOnClickListener {

            // Extra time is added only on the tap that ends this player's own turn while running.
            // Fisher mode credits this player; Bronstein mode starts the delay lock for the
            // opponent, keyed to the opponent's move number.
            if (myGame.getAddingTimePerMove() > 0 &&
                myGame.getCurrentTurn() == GameState._DEF_TURN_PLAYER1 &&
                !myGame.isGamePaused()
            ) {
                if (myGame.getGameMode() == GameState._DEF_GAME_MODE_FISHER)
                    myGame.incrementPlayerTimer(_DEF_CODE_PLAYER1, myGame.getAddingTimePerMove())
                if (myGame.getGameMode() == GameState._DEF_GAME_MODE_BRONSTEIN)
                    myGame._tickerActivateBronsteinLock(
                        myGame.getAddingTimePerMove(),
                        myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).playerMoveNumber,
                        GameState._DEF_TURN_PLAYER2
                    )
            }

            // Counts a move only on the first tap of the turn. A second tap before the opponent
            // moves finds madeLastMove already true and does not count again.
            if (!myGame.isGamePaused()
                && myGame.getCurrentTurn() == GameState._DEF_TURN_PLAYER1
                && !myGame.getPlayerStateForButton(_DEF_CODE_PLAYER1).madeLastMove()
            ) {
                myGame.getPlayerStateForButton(_DEF_CODE_PLAYER1).incrementPlayerMoveNumber()
                myGame.getPlayerStateForButton(_DEF_CODE_PLAYER1).setMadeLastMove(true)
                myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).setMadeLastMove(false)
            }

            // Before the game has started, a tap by the player holding the turn swaps the colours,
            // so the player who taps first becomes black and the other becomes white.
            if (!myGame.isGameStarted()
                && myGame.getCurrentTurn() == GameState._DEF_TURN_PLAYER1
            ) {
                myGame.switchPlayersColors()
                myGame.setLastMovedFlagForWhiteUnsetForBlack()
            }
            // The turn passes to player 2 on every tap, paused or not.
            myGame.setCurrentTurn(GameState._DEF_TURN_PLAYER2)
            findViewById<TimeButton>(R.id.button_time_2).setActive()
            findViewById<TimeButton>(R.id.button_time_1).setInactive()
            redrawTimeButtons()
        }

        // Mirrors button 1 with the roles swapped: Fisher time goes to player 2, and the Bronstein
        // lock is keyed to player 1's move number and turn.
        findViewById<TimeButton>(R.id.button_time_2).setOnClickListener {
            if (myGame.getAddingTimePerMove() > 0 &&
                myGame.getCurrentTurn() == GameState._DEF_TURN_PLAYER2 &&
                !myGame.isGamePaused()
            ) {
                if (myGame.getGameMode() == GameState._DEF_GAME_MODE_FISHER)
                    myGame.incrementPlayerTimer(_DEF_CODE_PLAYER2, myGame.getAddingTimePerMove())
                if (myGame.getGameMode() == GameState._DEF_GAME_MODE_BRONSTEIN)
                    myGame._tickerActivateBronsteinLock(
                        myGame.getAddingTimePerMove(),
                        myGame.getPlayerStateForButton(_DEF_CODE_PLAYER1).playerMoveNumber,
                        GameState._DEF_TURN_PLAYER1
                    )
            }

            if (!myGame.isGamePaused()
                && myGame.getCurrentTurn() == GameState._DEF_TURN_PLAYER2
                && !myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).madeLastMove()
            ) {
                myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).incrementPlayerMoveNumber()
                myGame.getPlayerStateForButton(_DEF_CODE_PLAYER2).setMadeLastMove(true)
                myGame.getPlayerStateForButton(_DEF_CODE_PLAYER1).setMadeLastMove(false)
            }

            if (!myGame.isGameStarted()
                && myGame.getCurrentTurn() == GameState._DEF_TURN_PLAYER2
            ) {
                myGame.switchPlayersColors()
                myGame.setLastMovedFlagForWhiteUnsetForBlack()
            }

            // The turn passes to player 1 on every tap, paused or not.
            myGame.setCurrentTurn(GameState._DEF_TURN_PLAYER1)
            findViewById<TimeButton>(R.id.button_time_1).setActive()
            findViewById<TimeButton>(R.id.button_time_2).setInactive()
            redrawTimeButtons()
        }
    }

    /**
     * The game's tickers are stopped whenever state is saved, for example during rotation.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        myGame.stopTickerHandlers()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Raises the flag so the next ticker run repaints the restored view.
        myGame.setViewReloadNeeded(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == _DEF_CODE_ACTIVITY_OPTIONS && resultCode == Activity.RESULT_OK) {
            // Gives 0 or 1, so a loaded interstitial is shown about half the time after a reset.
            val randValue = Random.nextInt(0, 2)
            // A missing "changed" extra counts as changed. A reset resets the game first, then
            // reapplies the stored settings, so the new clock values take effect.
            if (data.getIntExtra("changed", 1) == 1 || data.getBooleanExtra("reset_clocks", false)) {
                setGameModeFromSharedPreferences()
                myGame.resetGame()
                updateGameStateFromSharedPreferences()
                if (mInterstitialAd.isLoaded and (randValue==1)) {
                    mInterstitialAd.show()
                    // Starts loading the next ad straight away, so a later reset can show one.
                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                }
            }

            val addTime = data.getLongExtra("timeToAdd", -1)
            val addTimeToPlayer = data.getIntExtra("addTimeToPlayer", -1)
            // Only a positive time with a player code is applied: 1 adds time to the black player
            // and 2 to the white player. Any other code is ignored.
            if (addTime > 0 && addTimeToPlayer != -1) {
                when (addTimeToPlayer) {
                    1 -> myGame.getPlayerStateByColor('B').incrementPlayerClock(addTime)
                    2 -> myGame.getPlayerStateByColor('W').incrementPlayerClock(addTime)
                }
            }

            // Each extra falls back to the current value, so a missing key leaves that setting
            // unchanged.
            myGame.setMovesCountersVisibility(
                data.getBooleanExtra(
                    "count_moves",
                    myGame.getMovesCountersVisibility()
                )
            )
            myGame.setNegativeCountersAllowance(
                data.getBooleanExtra(
                    "allow_negative",
                    myGame.getNegativeCountersAllowance()
                )
            )
            // The redraw ticker paints all these changes on its next run.
            myGame.setViewReloadNeeded(true)
        }
    }
}
