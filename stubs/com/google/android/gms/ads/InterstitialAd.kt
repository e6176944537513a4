// Stand-in for the ad service's InterstitialAd (stubs/): loadAd leaves an ad loaded at once, and
// show() uses it up by logging a line. It reaches no network and shows no screen.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

class InterstitialAd(private val context: Context) {

    var adUnitId: String = ""

    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        Log.i("InterstitialAd", "stand-in ad $adUnitId shown")
        isLoaded = false
    }
}
