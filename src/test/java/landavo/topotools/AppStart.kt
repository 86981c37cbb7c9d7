/*
 * Runs as a Robolectric test that can also start as a plain program. main runs it through
 * JUnitCore and maps the outcome to the process exit code. Permissions are granted before the
 * activity is built, so setup does not take the refused path. The main looper is then drained so
 * posted work has run. After that, the visible view tree is printed and the decor view is drawn
 * into a bitmap. The native graphics mode and the 400x700 dp qualifiers give that drawing a real
 * renderer and a fixed screen size.
 */
package landavo.topotools

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import andreixps.topo.R
import landavo.topotools.ui.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The app's start: builds MainActivity with location granted, as a launcher would, prints what the
 * screen shows and saves a screenshot to target/topo-tools.png.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=landavo.topotools.AppStart -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
class AppStart {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains tasks posted during setup, such as map and fragment work, before anything is
        // read.
        shadowOf(activity.mainLooper).idle()
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        printTexts(activity.window.decorView, "")
        val root = activity.window.decorView
        // The size comes from the layout pass that setup completed; a width or height of 0 would
        // make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/topo-tools.png")
        // Quality 100 has no effect here, because PNG is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath} (${root.width}x${root.height})")
    }

    private fun printTexts(view: View, indent: String) {
        // Both INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        // The indent is passed on unchanged, so the listing is flat.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            // Exit code 0 means every test passed and 1 means a failure; the traces are printed
            // first.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
