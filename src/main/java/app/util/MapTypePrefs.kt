package app.util

import android.content.Context
import andreixps.topo.R

object MapTypePrefs {
    private const val PREFS_NAME = "map_type"

    /**
     * Returns defaultType when nothing is saved under key; reads the same preferences file that
     * saveMapType writes.
     */
    fun getMapType(context: Context, key: String, defaultType: Int): Int {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultType)
    }

    /**
     * Saves under the key pref_map_type_int, the one that MainActivity reads at the next start.
     */
    fun saveMapType(context: Context, mapType: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putInt(context.getString(R.string.pref_map_type_int), mapType)
            .apply()
    }
}
