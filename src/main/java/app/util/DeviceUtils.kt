/*
 * Small helpers that keep no state: one builds a device summary for feedback mail, one hides the
 * soft keyboard, and one tests whether a package is installed. Each reads live values from Build
 * or from the activity it is given.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.inputmethod.InputMethodManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

object DeviceUtils {
    /**
     * The two leading blank lines sit above the separator, so the user can type above the summary.
     */
    fun getDeviceInfo(): String {
        return "\n\n" +
            "\n--------------------------" +
            "\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}" +
            "\nAndroid version: ${Build.VERSION.RELEASE}" +
            "\nBuild version: 3.7.0"
    }

    /**
     * An exception is logged to Crashlytics and not rethrown. With no focused view, a null token
     * is passed.
     */
    fun hideKeyboard(activity: Activity) {
        try {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocusedView = activity.currentFocus
            inputManager.hideSoftInputFromWindow(currentFocusedView?.applicationWindowToken, 0)
        } catch (exc: Exception) {
            Firebase.crashlytics.log("$exc")
        }
    }

    /**
     * A package counts as installed when getApplicationInfo returns; only NameNotFoundException
     * gives false.
     */
    fun isPackageInstalled(activity: Activity, packageName: String): Boolean {
        return try {
            activity.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (exc: PackageManager.NameNotFoundException) {
            false
        }
    }
}
