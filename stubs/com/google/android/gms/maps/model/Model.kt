// Stand-in for the Google Maps SDK's model classes (Google Play services, not here).
package com.google.android.gms.maps.model

/**
 * Unlike the SDK, latitude isn't clamped nor longitude wrapped.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var title: String? = null
        private set
    var position: LatLng? = null
        private set

    fun title(title: String) = apply { this.title = title }
    fun position(position: LatLng) = apply { this.position = position }
}

class Marker {
    fun showInfoWindow() {}
}
