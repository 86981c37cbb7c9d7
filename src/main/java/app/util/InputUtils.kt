package app.util

import android.widget.EditText

object InputUtils {
    fun isFilled(editText: EditText): Boolean {
        // Text of only whitespace counts as not filled.
        return editText.text.isNotBlank()
    }

    /**
     * Takes ',' or '.' as the decimal separator; text that is no number gives 0.0.
     */
    fun parseCoordinate(editText: EditText): Double {
        return editText.text.toString().trim().replace(',', '.').toDoubleOrNull() ?: 0.0
    }
}
