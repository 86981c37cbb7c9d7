/*
 * Hosts a map with a bottom row of buttons that swap three fragments into an overlay container,
 * plus a button that hands the chosen point to an installed navigation app. onCreate wires views
 * and animations and then checks location permission. setupMap builds the map either at once or
 * from the permission callback. googleMap is only set inside the async map callback, so
 * showLocation and selectMapType depend on the map being ready. Opening the overlay hides the
 * bottom bar; Back, a map tap or showLocation reverse this, and navigationShown records whether
 * showLocation revealed the navigation button.
 */
package landavo.topotools.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import andreixps.topo.R
import app.util.DeviceUtils
import app.util.MapTypePrefs
import app.util.PermissionHelper
import app.analytics.AppLogger
import app.geo.SelectedLocation
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import landavo.topotools.views.CustomNavButton
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /**
     * Set true when showLocation reveals the navigation button and false whenever the bottom bar
     * comes back. animateBottomBar slides the button out only while it is true.
     */
    private var navigationShown = false
    /**
     * Assigned only in the getMapAsync callback; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleMap: GoogleMap
    private lateinit var toolbar: Toolbar
    private lateinit var containerNavigation: LinearLayout
    private lateinit var containerFragment: FrameLayout
    private lateinit var fabNavigation: FloatingActionButton
    private lateinit var buttonNavStereo: CustomNavButton
    private lateinit var buttonNavWgs: CustomNavButton
    private lateinit var buttonNavMap: CustomNavButton
    /**
     * Loaded once in onCreate and reused. animSlideOutBottom can be started on the bottom bar and
     * the navigation button at the same time.
     */
    private lateinit var animSlideOutBottom: Animation
    private lateinit var animSlideInBottom: Animation
    private lateinit var animSlideOutTop: Animation
    private lateinit var animSlideInTop: Animation
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mapFragment: SupportMapFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // find views
        this.toolbar = findViewById(R.id.toolbar)
        this.containerNavigation = findViewById(R.id.container_navigation)
        this.containerFragment = findViewById(R.id.container_fragment)
        this.fabNavigation = findViewById(R.id.fab_navigation)
        this.buttonNavStereo = findViewById(R.id.button_nav_stereo)
        this.buttonNavWgs = findViewById(R.id.button_nav_wgs)
        this.buttonNavMap = findViewById(R.id.button_nav_map)

        // set listeners
        this.buttonNavStereo.setOnClickListener { showStereoFragment() }
        this.buttonNavWgs.setOnClickListener { showWgsFragment() }
        this.buttonNavMap.setOnClickListener { showMapTypeFragment() }
        this.fabNavigation.setOnClickListener { openNavigation() }

        setSupportActionBar(this.toolbar)

        // find animation resources
        this.animSlideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)
        this.animSlideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        this.animSlideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top)
        this.animSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top)

        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Request code 1 must match the one in onRequestPermissionsResult. If both location
        // permissions are held, the map is set up now. Otherwise only the missing ones are
        // requested and the map waits for the callback.
        if (PermissionHelper.requestMissingPermissions(this, null, true, 1,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            setupMap(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * The feedback item returns true to mark it handled; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_feedback -> {
            sendFeedback()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * A grant, judged by the first result, centres the map on the device. A denied or cancelled
     * request with code 1 still builds the map, but without the location layer or camera move.
     * Other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when {
            PermissionHelper.isRequestGranted(requestCode, 1, grantResults) -> setupMap(true)
            requestCode == 1 -> setupMap(false)
        }
    }

    /**
     * activeNetworkInfo is null when there is no default network, which gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connMan = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connMan.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    @SuppressLint("MissingPermission")
    private fun setupMap(centerOnLocation: Boolean) {
        // The map fragment must already be in the fragment manager under this id; it is not
        // created here.
        mapFragment = supportFragmentManager.findFragmentById(R.id.fragment_google_map) as SupportMapFragment
        mapFragment.getMapAsync { map ->
            this.googleMap = map

            this.googleMap.uiSettings?.isMyLocationButtonEnabled = true
            // MapTypePrefs gets the preference key and hybrid as the third argument. selectMapType
            // writes to the same store through saveMapType.
            this.googleMap.mapType = MapTypePrefs.getMapType(
                this,
                getString(R.string.pref_map_type_int),
                GoogleMap.MAP_TYPE_HYBRID
            )

            // A map tap while the overlay is open closes it and restores the bottom bar, the same
            // as Back.
            this.googleMap.setOnMapClickListener {
                if (this.containerFragment.visibility == View.VISIBLE) {
                    this.animateContainer(View.GONE, R.string.app_name)
                    this.animateBottomBar(View.VISIBLE)
                }
            }

            if (centerOnLocation) {
                // This is reached only after a grant, which the SuppressLint on this method relies
                // on.
                this.googleMap.isMyLocationEnabled = true
                this.fusedLocationClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        val latLng = when (location) {
                            // lastLocation can be null when there is no cached fix, and the camera
                            // then goes to a fixed fallback point. Zoom 11 is used in both cases.
                            null -> LatLng(46.077, 24.8061)
                            else -> LatLng(location.latitude, location.longitude )
                        }
                        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11f))
                    }
            }
        }

        // This runs at once, before the map callback fires, so the toast can appear while the map
        // is still loading.
        if (!this.isNetworkAvailable()) {
            Toast.makeText(this, resources.getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * replace drops whatever fragment was in the container. commit is asynchronous, so the
     * container animates in while the fragment is still being attached.
     */
    private fun showMapTypeFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container_fragment, MapTypeFragment())
        transaction.commit()
        // Opening the overlay sets its title and hides the bottom bar; the reverse happens in
        // onBackPressed, a map tap or showLocation.
        this@MainActivity.animateContainer(View.VISIBLE, R.string.map_type_label)
        this@MainActivity.animateBottomBar(View.GONE)
    }

    /**
     * A latitude or longitude of exactly 0.0 counts as no point chosen, so (0.0, 24.5) is refused
     * with a toast.
     */
    private fun openNavigation() {
        val selectedLocation = SelectedLocation.instance
        when {
            selectedLocation.latitude == 0.0 || selectedLocation.longitude == 0.0 -> Toast.makeText(
                this,
                resources.getString(R.string.error_invalid_coordinates),
                Toast.LENGTH_LONG,
            ).show()
            else -> {
                AppLogger.instance.logEvent("Open Navigation")
                // The keyboard is hidden before the chooser dialog or the external app comes up.
                DeviceUtils.hideKeyboard(this)
                this.showNavigationChooser(selectedLocation.latitude, selectedLocation.longitude)
            }
        }
    }

    /**
     * Same pattern as showMapTypeFragment; only the fragment and the title differ.
     */
    private fun showStereoFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container_fragment, StereoFragment())
        transaction.commit()
        this@MainActivity.animateContainer(View.VISIBLE, R.string.title_stereo70)
        this@MainActivity.animateBottomBar(View.GONE)
    }

    private fun showWgsFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container_fragment, Wgs84Fragment())
        transaction.commit()
        this@MainActivity.animateContainer(View.VISIBLE, R.string.title_wgs84)
        this@MainActivity.animateBottomBar(View.GONE)
    }

    private fun openGoogleMaps(lat: Double, lng: Double) {
        // daddr sets the destination. setClassName pins the intent to the Maps activity instead of
        // letting the system pick a handler.
        val googleMapUri = Uri.parse("http://maps.google.com/maps?daddr=$lat,$lng")
        val googleMapIntent = Intent(Intent.ACTION_VIEW, googleMapUri)
        googleMapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        startActivity(googleMapIntent)
    }

    /**
     * With both apps installed, a two-item dialog appears where index 0 opens Google Maps and any
     * other index opens Waze. With one installed, it opens directly. With none, a toast is shown
     * and an event is logged.
     */
    private fun showNavigationChooser(lat: Double, lng: Double) {
        val isGoogleMapsInstalled = DeviceUtils.isPackageInstalled(this, "com.google.android.apps.maps")
        val isWazeInstalled = DeviceUtils.isPackageInstalled(this, "com.waze")

        when {
            isGoogleMapsInstalled && isWazeInstalled -> {
                MaterialAlertDialogBuilder(this)
                    .setItems(arrayOf("Google Maps", "Waze")) { _, option ->
                        if (option == 0) this.openGoogleMaps(lat, lng) else this.openWaze(lat, lng)
                    }
                    .show()
            }
            isGoogleMapsInstalled -> this@MainActivity.openGoogleMaps(lat, lng)
            isWazeInstalled -> this@MainActivity.openWaze(lat, lng)
            else -> {
                Toast.makeText(this, R.string.error_nav_apps_not_installed, Toast.LENGTH_LONG).show()
                AppLogger.instance.logEvent("Nav - Navigation not installed")
            }
        }
    }

    private fun openWaze(lat: Double, lng: Double) {
        // %2C is the percent-encoded comma between latitude and longitude.
        val wazeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.waze.com/ul?ll=$lat%2C$lng&navigate=yes&zoom=17"))
        startActivity(wazeIntent)
    }

    /**
     * The mail body is only the device summary. If starting the chooser throws
     * ActivityNotFoundException, it is caught, shown as a toast and logged.
     */
    private fun sendFeedback() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            type = "message/rfc822"
        }

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Topo Tools Feedback")
        intent.putExtra(Intent.EXTRA_TEXT, DeviceUtils.getDeviceInfo())

        try {
            startActivity(Intent.createChooser(intent, "Send Topo Tools Feedback"))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "No Email client detected.", Toast.LENGTH_SHORT).show()
            Firebase.crashlytics.log("$ex")
        }
    }

    // ANIMATIONS
    private fun animateContainer(animateTo: Int, titleResourceId: Int) {
        // Only VISIBLE and GONE have an effect. The title is set only when opening, because
        // closing relies on animateBottomBar(VISIBLE) to restore it.
        when (animateTo) {
            View.VISIBLE -> {
                supportActionBar?.setTitle(titleResourceId)
                this.containerFragment.startAnimation(this.animSlideInTop)
                this.containerFragment.visibility = View.VISIBLE
            }
            View.GONE -> {
                this.containerFragment.startAnimation(this.animSlideOutTop)
                this.containerFragment.visibility = View.GONE
            }
        }
    }

    /**
     * Showing the bar also resets the title, clears navigationShown and hides the keyboard. Hiding
     * it slides the navigation button out only when showLocation had revealed it.
     */
    private fun animateBottomBar(animateTo: Int) {
        when (animateTo) {
            View.VISIBLE -> {
                this.containerNavigation.startAnimation(this.animSlideInBottom)
                this.containerNavigation.visibility = View.VISIBLE

                supportActionBar?.setTitle(resources.getString(R.string.app_name))
                this.navigationShown = false
                DeviceUtils.hideKeyboard(this)
            }
            View.GONE -> {
                this.containerNavigation.startAnimation(this.animSlideOutBottom)
                this.containerNavigation.visibility = View.GONE
                if (this.navigationShown) {
                    this.fabNavigation.startAnimation(this.animSlideOutBottom)
                    this.fabNavigation.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Always closes the overlay first. If both coordinates are non-null, it replaces every marker
     * with one for the point, centres on it and reveals the navigation button; this needs
     * googleMap to be ready.
     */
    fun showLocation(lat: Double?, lng: Double?) {
        this.animateContainer(View.GONE, R.string.app_name)
        this.animateBottomBar(View.VISIBLE)
        if (lat != null && lng != null) {
            this.googleMap.clear()
            val newMarkerOptions = MarkerOptions().apply {
                // Uses four decimals in the default locale, so 45.123456, 25.98761 becomes
                // "45.1235, 25.9876", with comma decimals in locales that use them.
                title(String.format(Locale.getDefault(), "%.4f, %.4f", lat, lng))
                position(LatLng(lat, lng))
            }
            this.googleMap.addMarker(newMarkerOptions)?.showInfoWindow()
            // moveCamera jumps to the point at the current zoom, and animateCamera then eases to
            // zoom 14.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
            this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(14f))

            this.fabNavigation.startAnimation(this.animSlideInBottom)
            this.fabNavigation.visibility = View.VISIBLE
            this.navigationShown = true
        }
    }

    fun selectMapType(mapType: Int) {
        AppLogger.instance.logEvent("Update Map Type")
        // The value is applied to the map only within MAP_TYPE_NORMAL..MAP_TYPE_HYBRID but is
        // saved either way. onBackPressed then closes the overlay.
        if (mapType in (GoogleMap.MAP_TYPE_NORMAL..GoogleMap.MAP_TYPE_HYBRID)) {
            this.googleMap.mapType = mapType
        }
        MapTypePrefs.saveMapType(this, mapType)
        this.onBackPressed()
    }

    override fun onBackPressed() {
        // isShown also needs every ancestor to be visible. While the overlay is open, Back closes
        // it instead of leaving the activity.
        if (this.containerFragment.isShown) {
            this.animateContainer(View.GONE, R.string.app_name)
            this.animateBottomBar(View.VISIBLE)
        } else {
            super.onBackPressed()
        }
    }
}
