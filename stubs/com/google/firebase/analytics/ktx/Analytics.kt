// Stand-in for Firebase Analytics (a cloud service, not here): events go to android.util.Log.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseAnalytics internal constructor() {
    /**
     * Logs any name unchecked, unlike Firebase.
     */
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "event: $name ${params ?: ""}")
    }
}

val Firebase.analytics: FirebaseAnalytics by lazy { FirebaseAnalytics() }
