// Stand-in for Firebase Crashlytics (a cloud service, not here): log lines go to android.util.Log.
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
    fun log(message: String) {
        // Not kept for a crash report.
        Log.w("FirebaseCrashlytics", message)
    }
}

val Firebase.crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics() }
