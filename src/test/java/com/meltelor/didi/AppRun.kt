/*
 * Runs the launch path under Robolectric and records each screen. run builds LauncherActivity and
 * waits until it has started another activity. It then builds that activity from the recorded
 * class name and waits until the server has seen the version request path before capturing that
 * screen and any latest dialog. show prints the visible texts of a view tree and draws the tree
 * into a PNG, with texts walking the tree. Everything runs against the server from ServerTest.
 */
package com.meltelor.didi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltelor.didi.ui.activity.main.LauncherActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's run: the app from its launcher to the main screen under Robolectric, with the
 * lending server stand-in serving. Prints what each screen shows and saves it to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppRun : ServerTest() {

    @Test
    fun run() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        show("launcher", launcher.window.decorView)
        // peek leaves the started intent recorded, so the next line can still take it.
        await { shadowOf(launcher).peekNextStartedActivity() != null }
        // The class is loaded by name from the recorded intent, so the run follows whatever
        // activity the launcher starts.
        val main = Robolectric.buildActivity(Activity::class.java.classLoader!!
            .loadClass(shadowOf(launcher).nextStartedActivity.component!!.className)
            .asSubclass(Activity::class.java)).setup().get()
        // The main screen is captured only after a request for this path has reached the server.
        await { server.paths().contains("/didi-version/info-data") }
        show("main", main.window.decorView)
        ShadowDialog.getLatestDialog()?.let { show("main-dialog", it.window!!.decorView) }
    }

    private fun show(name: String, view: View) {
        println("== $name")
        texts(view).forEach { println("  $it") }
        // A view never laid out has width 0 and is measured here. It gets exactly 720 px wide,
        // which is 360dp at xhdpi's 2x density, and at most 1280 px (640dp) high. It is then laid
        // out at its measured size, because createBitmap needs a non-zero size.
        if (view.width == 0) view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST)).also { view.layout(0, 0, view.measuredWidth, view.measuredHeight) }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved $file")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, and a view that is not visible hides its whole subtree.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
