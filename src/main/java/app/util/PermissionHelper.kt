/*
 * Checks and requests runtime permissions for an activity or a fragment. requestMissingPermissions
 * reports whether every permission is already held and can request only the missing ones. The
 * answer to that request comes back later, and isRequestGranted reads it for the matching request
 * code.
 */
package app.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionHelper {

    /**
     * Only grantResults[0] is read, so with several permissions the answer depends on the first
     * one in the request. An empty array, as from a cancelled request, gives false.
     */
    fun isRequestGranted(requestCode: Int, expectedRequestCode: Int, grantResults: IntArray): Boolean {
        return requestCode == expectedRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true only when every permission is already held. A null activity gives false before
     * anything is checked. With requestIfMissing false nothing is requested and only the current
     * state is reported.
     */
    fun requestMissingPermissions(activity: Activity?, fragment: Fragment?, requestIfMissing: Boolean, requestCode: Int, vararg permissions: String): Boolean {
        // With no permissions passed, the loop never runs and true is returned, even for a null
        // activity.
        val missingPermissions = mutableListOf<String>()
        var isAllGranted = true
        for (permission in permissions) {
            if (activity == null) {
                return false
            }
            val isGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
            isAllGranted = isAllGranted && isGranted
            if (!isGranted) {
                missingPermissions.add(permission)
            }
        }

        val hasPermissions = if (requestIfMissing) {
            if (!isAllGranted) {
                if (fragment != null) {
                    fragment.requestPermissions(missingPermissions.toTypedArray(), requestCode)
                } else {
                    // activity is non-null here, because a missing permission can only be found
                    // after the loop has passed the null check.
                    ActivityCompat.requestPermissions(activity!!, missingPermissions.toTypedArray(), requestCode)
                }
            }
            isAllGranted
        } else {
            isAllGranted
        }

        return hasPermissions
    }
}
