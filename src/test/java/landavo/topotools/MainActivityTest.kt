/*
 * Drives MainActivity end to end on Robolectric. Here the map fragment's view is a TextView
 * listing map type, camera, location layer and marker, so map state is checked as strings. Before
 * each test, SelectedLocation is reset to 0.0, 0.0 because the singleton outlives every activity;
 * the navigation test relies on that value giving "Choose a point on the map first". Helpers build
 * the activity with location granted by default, and click then drain the main looper before
 * asserting. Other helpers install packages in the shadow package manager. A second start in one
 * test reuses the same application, so grants and saved preferences carry over.
 */
package landavo.topotools

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import andreixps.topo.R
import app.geo.SelectedLocation
import landavo.topotools.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same array serves for granting and as the permissions echoed back in the refused test.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun noPointChosen() {
        // Both coordinates are reset because the converters and the WGS84 screen leave their last
        // point in the shared singleton.
        SelectedLocation.instance.latitude = 0.0
        SelectedLocation.instance.longitude = 0.0
    }

    private fun start(granted: Boolean = true): MainActivity {
        if (granted) shadowOf(app).grantPermissions(*location)
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the map callbacks and the location lookup posted during them.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails the test with a NullPointerException if the map fragment is missing. Its view is the
     * TextView whose text the assertions parse.
     */
    private fun MainActivity.mapText() =
        (supportFragmentManager.findFragmentById(R.id.fragment_google_map)!!.view as TextView).text.toString()

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * There is no idle here. The tests check the result's visibility right after typing, which
     * relies on text watchers firing synchronously.
     */
    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun MainActivity.result() = findViewById<TextView>(R.id.text_result)

    /**
     * Gives null when no snackbar is shown, so the comparison fails with a clear value instead of
     * throwing.
     */
    private fun MainActivity.snackbarText() =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Uses the first reference point of the converter test, 44.4268, 26.1025, entered on the WGS84
     * screen.
     */
    private fun MainActivity.showWgsPointOnMap() {
        click(R.id.button_nav_wgs)
        type(R.id.etext_wgs_lat, "44.4268")
        type(R.id.etext_wgs_lng, "26.1025")
        click(R.id.button_show_map)
    }

    /**
     * Registers the package so it can be resolved, letting MainActivity find Google Maps or Waze.
     */
    private fun install(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().also { info -> info.packageName = packageName }
    })

    @Test
    fun startGrantedSetsUpMapWithDefaultTypeLocationLayerAndFallbackCamera() {
        val activity = start()
        assertEquals("Topo Tools", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(activity.shown(R.id.container_navigation))
        assertEquals("Stereo70", activity.findViewById<TextView>(R.id.button_nav_stereo).text)
        val map = activity.mapText()
        // With no saved preference the type is Hybrid. With no last fix the camera falls back to
        // 46.077, 24.8061 at zoom 11.
        assertTrue(map, map.contains("Map type: Hybrid"))
        assertTrue(map, map.contains("My location: on"))
        assertTrue(map, map.contains("Camera: 46.077, 24.8061 zoom 11.0"))
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun startCentresOnLastFix() {
        // Only a GPS fix is set. The lastLocation here tries GPS before network, so the camera
        // centres on 45.75, 21.23.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.75; longitude = 21.23 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        assertTrue(start().mapText().contains("Camera: 45.75, 21.23 zoom 11.0"))
    }

    @Test
    fun startRefusedSetsUpMapWithoutLocation() {
        val activity = start(granted = false)
        // The startup request uses code 1. Feeding two denials back with that code leaves the map
        // without the location layer.
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        activity.onRequestPermissionsResult(1, location, denied)
        val map = activity.mapText()
        assertTrue(map, map.contains("Map type: Hybrid") && map.contains("My location: off"))
    }

    @Test
    fun startWithoutNetworkWarns() {
        // A null active network is what MainActivity reports with the toast.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        start()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wgs84ConvertsAndEditHidesResult() {
        val activity = start()
        activity.click(R.id.button_nav_wgs)
        assertEquals("WGS84", activity.findViewById<Toolbar>(R.id.toolbar).title)
        activity.type(R.id.etext_wgs_lat, "44.4268")
        // The comma is accepted. 44.4268, 26.1025 gives 325824.3881 and 587904.3131, within 0.02
        // of the reference in the converter test.
        activity.type(R.id.etext_wgs_lng, "26,1025")
        activity.click(R.id.button_stereo)
        assertTrue(activity.result().isShown)
        assertEquals("North = 325824.3881\t\tEast = 587904.3131", activity.result().text.toString())
        // The event goes from AppLogger to the analytics class, which writes it to
        // android.util.Log, where ShadowLog collects it.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Tools - Conversion WGS84 to Stereo70") })
        activity.type(R.id.etext_wgs_lat, "44.5")
        assertEquals(View.GONE, activity.result().visibility)
    }

    @Test
    fun emptyFieldAsksForCoordinatesOnBothScreens() {
        val activity = start()
        activity.click(R.id.button_nav_wgs)
        activity.type(R.id.etext_wgs_lat, "44.4268")
        activity.click(R.id.button_stereo)
        assertEquals("Enter both coordinates", activity.snackbarText())
        assertEquals(View.GONE, activity.result().visibility)
        // A new activity is built, so the snackbar lookup that follows cannot see the first
        // screen's snackbar.
        val stereo = start()
        stereo.click(R.id.button_nav_stereo)
        stereo.type(R.id.etext_stereo_east, " ")
        stereo.click(R.id.button_wgs)
        assertEquals("Enter both coordinates", stereo.snackbarText())
        stereo.click(R.id.button_show_map)
        assertTrue(!stereo.shown(R.id.container_fragment) && stereo.mapText().contains("No marker"))
    }

    @Test
    fun wgs84PointShownOnMap() {
        val activity = start()
        activity.showWgsPointOnMap()
        assertTrue(!activity.shown(R.id.container_fragment) && activity.shown(R.id.container_navigation))
        assertTrue(activity.shown(R.id.fab_navigation))
        val map = activity.mapText()
        // The marker title repeats the coordinates, and the camera moves in to zoom 14 on the
        // point.
        assertTrue(map, map.contains("Marker: 44.4268, 26.1025 at 44.4268, 26.1025"))
        assertTrue(map, map.contains("Camera: 44.4268, 26.1025 zoom 14.0"))
        // The delta is 0.0, so the typed longitude must reach the singleton unchanged.
        assertEquals(26.1025, SelectedLocation.instance.longitude, 0.0)
    }

    @Test
    fun stereo70ConvertsAndShowsOnMap() {
        val activity = start()
        activity.click(R.id.button_nav_stereo)
        activity.type(R.id.etext_stereo_north, "325824.3881")
        activity.type(R.id.etext_stereo_east, "587904.3131")
        activity.click(R.id.button_wgs)
        // The inverse of 325824.3881, 587904.3131 prints as 44.426800 and 26.102500.
        assertEquals("Latitude = 44.426800\t\tLongitude = 26.102500", activity.result().text.toString())
        // Trimming east by 0.0001 hides the result. The point moves only in far decimals, so the
        // marker check matches just the "44.42" prefix.
        activity.type(R.id.etext_stereo_east, "587904.313")
        assertEquals(View.GONE, activity.result().visibility)
        activity.click(R.id.button_show_map)
        assertTrue(activity.mapText().contains("Marker: 44.4268, 26.1025 at 44.42"))
        assertTrue(!activity.shown(R.id.container_fragment) && activity.shown(R.id.fab_navigation))
        // The tolerance is 1e-6 because the shifted east changes latitude by far less than that.
        assertEquals(44.4268, SelectedLocation.instance.latitude, 1e-6)
    }

    @Test
    fun mapTypeCardAppliesSavesAndClosesPanel() {
        val activity = start()
        activity.click(R.id.button_nav_map)
        // One tap on a map type card applies the type, closes the panel and saves it. The fresh
        // start that follows reads the same saved type back.
        activity.click(R.id.container_type_terrain)
        assertTrue(activity.mapText().contains("Map type: Terrain"))
        assertTrue(!activity.shown(R.id.container_fragment) && activity.shown(R.id.container_navigation))
        assertTrue(start().mapText().contains("Map type: Terrain"))
    }

    @Test
    fun navigationWithoutPointOrAppsWarns() {
        val activity = start()
        // At 0.0, 0.0 no point counts as chosen. Once a point is set but neither app is installed,
        // a toast shows and no activity starts.
        activity.click(R.id.fab_navigation)
        assertEquals("Choose a point on the map first", ShadowToast.getTextOfLatestToast())
        activity.showWgsPointOnMap()
        activity.click(R.id.fab_navigation)
        assertEquals("Google Maps or Waze is not installed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun navigationOpensTheInstalledApp() {
        val activity = start()
        activity.showWgsPointOnMap()
        // With only Google Maps installed, it opens straight away with a daddr URL.
        install("com.google.android.apps.maps")
        activity.click(R.id.fab_navigation)
        val maps = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.apps.maps", maps.component?.packageName)
        assertEquals("http://maps.google.com/maps?daddr=44.4268,26.1025", maps.dataString)
        // With both apps installed, a two-item chooser appears. Position 1 is Waze, whose URL
        // encodes the comma as %2C.
        install("com.waze")
        activity.click(R.id.fab_navigation)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals("https://www.waze.com/ul?ll=44.4268%2C26.1025&navigate=yes&zoom=17",
            shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun feedbackStartsEmailChooserOrWarns() {
        val activity = start()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Feedback wraps an email intent in ACTION_CHOOSER; the subject and the Android version
        // line are checked inside it.
        toolbar.menu.performIdentifierAction(R.id.action_feedback, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Topo Tools Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Android version:"))
        // With checkActivities(true), an intent that nothing resolves makes startActivity throw
        // ActivityNotFoundException, and the toast follows.
        shadowOf(app).checkActivities(true)
        toolbar.menu.performIdentifierAction(R.id.action_feedback, 0)
        assertEquals("No Email client detected.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAndMapTapClosePanel() {
        val activity = start()
        activity.click(R.id.button_nav_stereo)
        assertTrue(activity.shown(R.id.container_fragment) && !activity.shown(R.id.container_navigation))
        // Back closes the panel. A tap on the map view closes it too, and the toolbar title
        // returns to "Topo Tools".
        activity.onBackPressed()
        assertTrue(!activity.shown(R.id.container_fragment) && activity.shown(R.id.container_navigation))
        activity.click(R.id.button_nav_map)
        activity.supportFragmentManager.findFragmentById(R.id.fragment_google_map)!!.requireView().performClick()
        assertTrue(!activity.shown(R.id.container_fragment) && activity.shown(R.id.container_navigation))
        assertEquals("Topo Tools", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
