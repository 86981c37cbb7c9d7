// Stand-in for the Google Maps SDK, a renderer on Google Play services that is not here.
// The map is a plain text view that shows what the app set on it; a tap on it is a map click.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float?)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
    fun zoomTo(zoom: Float) = CameraUpdate(null, zoom)
}

class UiSettings {
    var isMyLocationButtonEnabled = false
}

class GoogleMap internal constructor() {
    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
        private val TYPE_NAMES = arrayOf("None", "Normal", "Satellite", "Terrain", "Hybrid")
    }

    internal var view: TextView? = null
        set(value) { field = value; show() }
    val uiSettings = UiSettings()
    private var onMapClick: ((LatLng) -> Unit)? = null
    private var marker: MarkerOptions? = null
    private var target = LatLng(0.0, 0.0)
    private var zoom = 2f

    var mapType = MAP_TYPE_NORMAL
        set(value) { field = value; show() }
    var isMyLocationEnabled = false
        set(value) { field = value; show() }

    fun setOnMapClickListener(listener: (LatLng) -> Unit) {
        onMapClick = listener
    }

    internal fun click() {
        // Passes the camera target rather than the tapped point, unlike the real GoogleMap, which
        // hands the listener the LatLng that was tapped.
        onMapClick?.invoke(target)
    }

    fun clear() {
        marker = null
        show()
    }

    fun addMarker(options: MarkerOptions): Marker {
        marker = options
        show()
        return Marker()
    }

    fun moveCamera(update: CameraUpdate) {
        update.target?.let { target = it }
        update.zoom?.let { zoom = it }
        show()
    }

    /**
     * Moves the camera at once, unlike the real animateCamera, which animates the change over
     * time.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    private fun show() {
        view?.text = "Map type: ${TYPE_NAMES.getOrElse(mapType) { "$mapType" }}\n" +
            "Camera: ${target.latitude}, ${target.longitude} zoom $zoom\n" +
            "My location: ${if (isMyLocationEnabled) "on" else "off"}\n" +
            (marker?.let { "Marker: ${it.title} at ${it.position?.latitude}, ${it.position?.longitude}" } ?: "No marker")
    }
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).also { textView ->
            textView.setOnClickListener { map.click() }
            map.view = textView
        }
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(map)
    }
}
