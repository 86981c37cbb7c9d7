/*
 * Reads WGS84 latitude and longitude from two text fields. It either projects them to Stereo70
 * northing and easting, shown in a result text, or passes them to MainActivity to show on the map.
 * Both paths write the parsed values into the shared SelectedLocation singleton. onCreateView
 * binds the views first and then attaches listeners to them. Two text-change subscriptions hide a
 * stale result while the user edits, and onDestroyView disposes them.
 */
package landavo.topotools.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import andreixps.topo.R
import app.util.DeviceUtils
import app.util.InputUtils
import app.analytics.AppLogger
import app.geo.SelectedLocation
import app.geo.Wgs84ToStereo70Converter
import app.observable.text.TextViewText
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.Disposable
import java.util.Locale

class Wgs84Fragment : Fragment() {

    private lateinit var etextWgsLat: EditText
    private lateinit var etextWgsLng: EditText
    private lateinit var textResult: TextView
    private lateinit var etextDummy: EditText
    private lateinit var buttonStereo: ImageView
    private lateinit var buttonMap: ImageView
    /**
     * These are kept so that onDestroyView can dispose them. Each onCreateView replaces them with
     * new subscriptions on the new view.
     */
    private lateinit var subscriptionWgsLat: Disposable
    private lateinit var subscriptionWgsLng: Disposable

    /**
     * There are three outcomes. If either field is empty, a snackbar is shown. If both parse and
     * neither value is 0.0, the result is projected and shown. If either value is 0.0, nothing
     * happens: lat 45.0 with lng 0.0 neither converts nor warns.
     */
    private fun convertToStereo() {
        DeviceUtils.hideKeyboard(activity as MainActivity)
        AppLogger.instance.logEvent("Tools - Conversion WGS84 to Stereo70")
        val resultBuilder = StringBuilder()
        if (!InputUtils.isFilled(etextWgsLat) || !InputUtils.isFilled(etextWgsLng))
            Snackbar.make((activity as MainActivity).findViewById(R.id.coordinatorLayout),
                    R.string.error_enter_coordinates, Snackbar.LENGTH_LONG).show()
        else {
            val latitude = InputUtils.parseCoordinate(etextWgsLat)
            val longitude = InputUtils.parseCoordinate(etextWgsLng)
            if (latitude != 0.0 && longitude != 0.0) {
                // SelectedLocation is shared state: the converter reads latitude and longitude
                // from it and writes northing and easting back, so both must be set before the
                // call.
                val coordinates = SelectedLocation.instance
                coordinates.latitude = latitude
                coordinates.longitude = longitude
                Wgs84ToStereo70Converter.instance.projectCurrent()
                resultBuilder.append(resources.getString(R.string.north))
                // The value is formatted to four decimals in the device locale, so 123456.78912
                // shows as 123456.7891, or as 123456,7891 in comma-decimal locales. Tabs separate
                // it from the east part.
                resultBuilder.append(String.format(Locale.getDefault(), " = %.4f\t\t", coordinates.northing))
                resultBuilder.append(resources.getString(R.string.east))
                resultBuilder.append(String.format(Locale.getDefault(), " = %.4f", coordinates.easting))
                textResult.text = resultBuilder
                textResult.visibility = View.VISIBLE
                // This moves focus off the coordinate fields onto the dummy field.
                etextDummy.requestFocus()
            }
        }
    }

    private fun bindViews(view: View) {
        etextWgsLat = view.findViewById(R.id.etext_wgs_lat)
        etextWgsLng = view.findViewById(R.id.etext_wgs_lng)
        textResult = view.findViewById(R.id.text_result)
        etextDummy = view.findViewById(R.id.etext_dummy)
        buttonStereo = view.findViewById(R.id.button_stereo)
        buttonMap = view.findViewById(R.id.button_show_map)
    }

    /**
     * Here, unlike convertToStereo, zero coordinates pass through unchecked. Northing and easting
     * are not recomputed, so SelectedLocation keeps those from the last projection. If a field is
     * empty, the fragment navigates back instead.
     */
    private fun showOnMap() {
        DeviceUtils.hideKeyboard(activity as MainActivity)
        AppLogger.instance.logEvent("Nav - Wgs84 Show on map")
        if (InputUtils.isFilled(etextWgsLat) && InputUtils.isFilled(etextWgsLng)) {
            val latitude = InputUtils.parseCoordinate(etextWgsLat)
            val longitude = InputUtils.parseCoordinate(etextWgsLng)
            (activity as MainActivity).showLocation(latitude, longitude)
            val coordinates = SelectedLocation.instance
            coordinates.latitude = latitude
            coordinates.longitude = longitude
        } else {
            (activity as MainActivity).onBackPressed()
        }
    }

    private fun bindListeners() {
        buttonStereo.setOnClickListener { convertToStereo() }
        buttonMap.setOnClickListener { showOnMap() }
        // Returning false leaves the editor action unconsumed, so the default action handling
        // still runs after the keyboard is hidden.
        etextWgsLng.setOnEditorActionListener { _, _, _ ->
            DeviceUtils.hideKeyboard(activity as MainActivity)
            false
        }
        // Any edit of the coordinates hides the previous result
        subscriptionWgsLat = TextViewText.textChanges(etextWgsLat).subscribe({
            textResult.visibility = View.GONE
        })
        subscriptionWgsLng = TextViewText.textChanges(etextWgsLng).subscribe({
            textResult.visibility = View.GONE
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_wgs, container, false)
        // This must run before bindListeners, which sets listeners on the fields this call
        // assigns. Reversing the order would throw UninitializedPropertyAccessException.
        bindViews(rootView)
        bindListeners()
        return rootView
    }

    override fun onDestroyView() {
        // Disposing here stops the text-change callbacks from touching textResult once this view
        // is gone.
        subscriptionWgsLat.dispose()
        subscriptionWgsLng.dispose()
        super.onDestroyView()
    }

}
