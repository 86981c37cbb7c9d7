/*
 * Logs named Firebase Analytics events through one shared instance, passing null where the event's
 * parameter bundle goes.
 */
package app.analytics;

import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;

public final class AppLogger {

    public static final AppLogger instance = new AppLogger();

    private AppLogger() {
    }

    public final void logEvent(String eventName) {
        AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent(eventName, null);
    }
}
