/*
 * Tests the helper classes without the UI, on Robolectric: both converters, PermissionHelper,
 * TextViewText and ShadowDrawer. The converter test works through the shared SelectedLocation
 * singleton. It sets latitude and longitude, projects forward, checks northing and easting, then
 * zeroes the geographic pair and projects back. The permission test walks
 * requestMissingPermissions through a null activity, an unasked request, an asked request and a
 * granted permission. It reads what the shadow activity recorded. The drawing test renders into
 * small ARGB bitmaps with native graphics and checks only each pixel's alpha.
 */
package landavo.topotools

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.widget.TextView
import app.geo.Stereo70ToWgs84Converter
import app.geo.SelectedLocation
import app.geo.Wgs84ToStereo70Converter
import app.observable.text.TextViewText
import app.shadow.ShadowDrawer
import app.util.PermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    @Test
    fun convertersAgreeWithReferenceBothWays() {
        val location = SelectedLocation.instance
        // Each four-element list is destructured through List's component1 to component4 into
        // latitude, longitude, north and east.
        for ((lat, lng, north, east) in listOf(
            listOf(44.4268, 26.1025, 325824.39, 587904.32),
            listOf(46.077, 24.8061, 508606.17, 485124.83),
            listOf(47.1585, 27.6014, 632037.72, 697337.84))) {
            location.latitude = lat
            location.longitude = lng
            Wgs84ToStereo70Converter.instance.projectCurrent()
            // The tolerance is 0.02 for northing and easting but 1e-6 for the return trip in
            // degrees.
            assertEquals(north, location.northing, 0.02)
            assertEquals(east, location.easting, 0.02)
            // Zeroing makes the inverse write latitude and longitude itself; left alone, the old
            // values would pass unchecked.
            location.latitude = 0.0
            location.longitude = 0.0
            Stereo70ToWgs84Converter.instance.projectCurrent()
            assertEquals(lat, location.latitude, 1e-6)
            assertEquals(lng, location.longitude, 1e-6)
        }
    }

    @Test
    fun permissionHelperBranches() {
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        // Only matching codes with a first result of GRANTED give true. A different code, an empty
        // result array or a denial each give false.
        assertTrue(PermissionHelper.isRequestGranted(1, 1, granted))
        assertFalse(PermissionHelper.isRequestGranted(2, 1, granted))
        assertFalse(PermissionHelper.isRequestGranted(1, 1, intArrayOf()))
        assertFalse(PermissionHelper.isRequestGranted(1, 1, intArrayOf(PackageManager.PERMISSION_DENIED)))

        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        // With no activity, the call returns false and requests nothing.
        assertFalse(PermissionHelper.requestMissingPermissions(null, null, true, 1, fine))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With the flag false, nothing is requested. With true, the missing permission is
        // requested and false is still returned. Only once the permission is granted is the result
        // true.
        assertFalse(PermissionHelper.requestMissingPermissions(activity, null, false, 3, fine))
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertFalse(PermissionHelper.requestMissingPermissions(activity, null, true, 3, fine))
        assertEquals(listOf(fine), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine)
        assertTrue(PermissionHelper.requestMissingPermissions(activity, null, true, 3, fine))
    }

    @Test
    fun textViewTextEmitsCurrentTextThenChangesUntilDisposed() {
        val view = TextView(RuntimeEnvironment.getApplication()).apply { text = "a" }
        // test() subscribes a TestObserver that records every emission.
        val observer = TextViewText.textChanges(view).test()
        view.text = "b"
        // Disposing before "c" is set proves that emissions stop. The recorded values are the
        // initial "a" and then "b".
        observer.dispose()
        view.text = "c"
        assertEquals(listOf("a", "b"), observer.values().map { it.toString() })
        // A null view throws as soon as textChanges is called, before any subscription.
        assertThrows(NullPointerException::class.java) { TextViewText.textChanges(null) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shadowDrawerDrawsCornerRingAndFadingEdge() {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawer = ShadowDrawer(Color.BLACK)
        // corner: inner radius 20 around (40, 40), ring out to 30, top-left quarter
        drawer.drawCornerShadow(canvas, Matrix(), RectF(20f, 20f, 60f, 60f), 10, 180f, 90f)
        val alpha = { x: Int, y: Int -> Color.alpha(bitmap.getPixel(x, y)) }
        assertEquals(0, alpha(30, 30))
        assertTrue(alpha(25, 25) > 40)
        assertTrue(alpha(25, 25) > alpha(20, 20))
        assertEquals(0, alpha(55, 55))
        // edge: the band grows up from 90 to 80 and fades from its foot toward transparent
        drawer.drawEdgeShadow(canvas, Matrix(), RectF(0f, 90f, 100f, 100f), 10)
        assertTrue(alpha(50, 98) > 40)
        assertTrue(alpha(50, 98) > alpha(50, 85))
        assertEquals(0, alpha(50, 75))
        // a corner whose radius is not positive draws nothing
        val empty = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // A zero-size rect with radius 0 must leave all 100 pixels at 0, fully transparent.
        ShadowDrawer().drawCornerShadow(Canvas(empty), Matrix(), RectF(5f, 5f, 5f, 5f), 0, 0f, -90f)
        assertTrue((0 until 10).all { x -> (0 until 10).all { y -> empty.getPixel(x, y) == 0 } })
    }
}
