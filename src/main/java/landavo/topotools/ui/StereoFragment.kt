/*
 * Converts Stereo70 input to WGS84 through the shared SelectedLocation singleton. The two fields
 * are parsed into its northing and easting, Stereo70ToWgs84Converter.projectCurrent runs on it,
 * and latitude and longitude are read back from the same object. The convert button prints that
 * pair. The map button passes it to MainActivity.showLocation, or calls onBackPressed when the
 * fields give no point. onCreateView calls bindViews before bindListeners because the listeners
 * use the lateinit views. The two text-change subscriptions made there are disposed in
 * onDestroyView. Every handler casts activity to MainActivity, so any other host throws
 * ClassCastException.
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
import app.geo.Stereo70ToWgs84Converter
import app.geo.SelectedLocation
import app.observable.text.TextViewText
import com.google.android.material.snackbar.Snackbar
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * The Stereo70 screen: north (X) and east (Y) in, latitude and longitude out.
 */
class StereoFragment : Fragment() {

    /**
     * All of these lateinit fields are set only in onCreateView, through bindViews and
     * bindListeners. Reading one before then throws UninitializedPropertyAccessException.
     */
    private lateinit var etextStereoNorth: EditText
    private lateinit var etextStereoEast: EditText
    private lateinit var textResult: TextView
    /**
     * Takes focus after a successful conversion, so neither coordinate field keeps it.
     */
    private lateinit var etextDummy: EditText
    private lateinit var buttonWgs: ImageView
    private lateinit var buttonMap: ImageView
    /**
     * Both subscriptions live from onCreateView to onDestroyView and are disposed there.
     */
    private lateinit var subscriptionStereoNorth: Disposable
    private lateinit var subscriptionStereoEast: Disposable

    /**
     * Writes the fields to SelectedLocation and converts them; false when a field is not entered.
     */
    private fun projectFields(): Boolean {
        // parseCoordinate turns blank or non-numeric text into 0.0 and accepts a comma:
        // "325824,39" gives 325824.39, and "abc" gives 0.0.
        val north = InputUtils.parseCoordinate(etextStereoNorth)
        val east = InputUtils.parseCoordinate(etextStereoEast)
        // Zero stands for "not entered", so a literal 0 in either field is refused too. Nothing is
        // then written, and SelectedLocation keeps whatever point it held before.
        if (north == 0.0 || east == 0.0) return false
        // Both values must be written before projectCurrent, which reads them from the singleton
        // and writes latitude and longitude back into it.
        SelectedLocation.instance.northing = north
        SelectedLocation.instance.easting = east
        Stereo70ToWgs84Converter.instance.projectCurrent()
        return true
    }

    /**
     * Has two refusals. Blank text shows the snackbar. Text that is filled but parses to 0.0 (for
     * example "abc") makes projectFields false, so nothing is shown and the old result is left as
     * it was.
     */
    private fun convertToWgs() {
        DeviceUtils.hideKeyboard(activity as MainActivity)
        AppLogger.instance.logEvent("Tools - Conversion Stereo70 to WGS84")
        if (!InputUtils.isFilled(etextStereoNorth) || !InputUtils.isFilled(etextStereoEast))
            Snackbar.make((activity as MainActivity).findViewById(R.id.coordinatorLayout),
                    R.string.error_enter_coordinates, Snackbar.LENGTH_LONG).show()
        else if (projectFields()) {
            val coordinates = SelectedLocation.instance
            // Uses the default locale, so the decimal separator follows the device. The six
            // decimals turn 44.4268 into "44.426800".
            textResult.text = String.format(Locale.getDefault(), "%s = %.6f\t\t%s = %.6f",
                    resources.getString(R.string.latitude), coordinates.latitude,
                    resources.getString(R.string.longitude), coordinates.longitude)
            // Stays visible only until the next edit of either field, which the text-change
            // subscriptions turn into GONE.
            textResult.visibility = View.VISIBLE
            etextDummy.requestFocus()
        }
    }

    private fun bindViews(view: View) {
        etextStereoNorth = view.findViewById(R.id.etext_stereo_north)
        etextStereoEast = view.findViewById(R.id.etext_stereo_east)
        textResult = view.findViewById(R.id.text_result)
        etextDummy = view.findViewById(R.id.etext_dummy)
        buttonWgs = view.findViewById(R.id.button_wgs)
        buttonMap = view.findViewById(R.id.button_show_map)
    }

    /**
     * Unlike convertToWgs, this has no blank check. Empty or zero fields make projectFields false,
     * and the panel is closed through onBackPressed without a marker.
     */
    private fun showOnMap() {
        DeviceUtils.hideKeyboard(activity as MainActivity)
        AppLogger.instance.logEvent("Nav - Stereo70 Show on map")
        if (projectFields()) {
            val coordinates = SelectedLocation.instance
            (activity as MainActivity).showLocation(coordinates.latitude, coordinates.longitude)
        } else {
            (activity as MainActivity).onBackPressed()
        }
    }

    private fun bindListeners() {
        buttonWgs.setOnClickListener { convertToWgs() }
        buttonMap.setOnClickListener { showOnMap() }
        // Returning false leaves the editor action unconsumed, so its default handling still runs
        // after the keyboard is hidden.
        etextStereoEast.setOnEditorActionListener { _, _, _ ->
            DeviceUtils.hideKeyboard(activity as MainActivity)
            false
        }
        // Any edit of the coordinates hides the previous result
        subscriptionStereoNorth = TextViewText.textChanges(etextStereoNorth).subscribe({
            textResult.visibility = View.GONE
        })
        subscriptionStereoEast = TextViewText.textChanges(etextStereoEast).subscribe({
            textResult.visibility = View.GONE
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_stereo, container, false)
        bindViews(rootView)
        bindListeners()
        return rootView
    }

    /**
     * The subscriptions are disposed before super, so the old view's text watchers stop touching
     * textResult.
     */
    override fun onDestroyView() {
        subscriptionStereoNorth.dispose()
        subscriptionStereoEast.dispose()
        super.onDestroyView()
    }

}
