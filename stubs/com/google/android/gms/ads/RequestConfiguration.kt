// Stand-in for the ad service's RequestConfiguration (stubs/): holds the maximum content rating.
package com.google.android.gms.ads

class RequestConfiguration(val maxAdContentRating: String?) {

    fun toBuilder() = Builder(maxAdContentRating)

    class Builder(private var maxAdContentRating: String?) {

        fun setMaxAdContentRating(rating: String) = apply { maxAdContentRating = rating }

        fun build() = RequestConfiguration(maxAdContentRating)
    }
}
