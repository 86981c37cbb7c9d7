package landavo.topotools.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A bottom bar button; its label comes from android:text.
 */
class CustomNavButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
