/*
 * In start, the server address is stored first and then the launcher activity is built. Each
 * activity that the current one starts is built next, until one starts nothing. Then the texts and
 * pixels of the last screen are read. launch builds each activity and lets its posted work and
 * network answers run. texts walks the view tree that start prints.
 */
package com.dorrerix.partnertrainingstudent

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorrerix.base.BaseValue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.io.File

/**
 * The program's start (see README), not a test of the suite: starts the server stand-in on loopback,
 * then the app from its launcher activity under Robolectric, follows the screens the app opens by
 * itself, prints the texts on the screen it reaches and saves a PNG screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // The port comes from the "port" system property, defaulting to 18080. start returns the
        // port actually bound, and that is the one stored.
        val port = StandInServer.start(System.getProperty("port", "18080").toInt())
        // This must come before the first activity is built so that the app's first requests go to
        // this address.
        BaseValue.save("key_base_url", "http://localhost:$port")
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = launch(intent)
        // Example: if the launcher activity starts one screen and that screen starts nothing, the
        // loop launches both and then breaks, leaving the second as activity.
        while (true) {
            intent = shadowOf(activity).nextStartedActivity ?: break
            activity = launch(intent)
        }
        // Only the most recently created dialog counts, and only while it is still showing.
        // Otherwise the activity window is captured.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("Screen: ${activity.javaClass.simpleName}" + (dialog?.let { " with ${it.javaClass.simpleName}" } ?: ""))
        texts(root).forEach { println("  $it") }
        // The bitmap takes the root's laid-out size. At xhdpi, which is 2 px per dp, a full
        // 360×720 dp window gives 720×1440 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        // This is reached only if nothing above threw.
        StandInServer.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity {
        // The class is loaded from the intent's component name. `!!` fails for an intent that has
        // none.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // The twenty rounds of 50 ms sleep plus looper idling give about one second for network
        // threads to answer and for their posts to the main thread to run.
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    /**
     * The walk is depth-first in child order. A view that is not VISIBLE hides its whole subtree,
     * and blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
