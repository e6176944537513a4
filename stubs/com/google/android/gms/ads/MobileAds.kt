// Stand-in for the ad service's MobileAds (stubs/): keeps the request configuration and reports
// initialisation as complete at once, reaching no network.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {

    private var requestConfiguration = RequestConfiguration(null)

    fun initialize(context: Context, onInitializationComplete: () -> Unit) {
        onInitializationComplete()
    }

    fun getRequestConfiguration() = requestConfiguration

    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}
