// Stand-in for the ad service's AdRequest (stubs/): an empty request, reaching no network.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }
}
