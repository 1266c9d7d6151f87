package com.mirarix.mycakesweets

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric, its host here, as Android would from the manifest's launcher:
 * `mvn test -Dtest=AppStart` (SplashScreen, then HomePage) or `-Dlauncher=Dashboard`. The stand-ins
 * are seeded from stubs/sample. Prints the activity that shows and its texts, and saves
 * target/<activity>.png. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    @Suppress("UNCHECKED_CAST")
    fun start() {
        System.setProperty("stubs.database", "stubs/sample/database.json")
        System.setProperty("stubs.storage", "stubs/sample")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name }
            .first { it.endsWith("." + System.getProperty("launcher", "SplashScreen")) }

        var intent: Intent? = launcher.setClassName(app, name)
        var activity: Activity? = null
        while (intent?.component?.packageName == app.packageName) {
            activity = start(Class.forName(intent!!.component!!.className) as Class<Activity>, intent)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            intent = shadowOf(activity).nextStartedActivity
        }
        repeat(10) { // Picasso decodes on its own threads, then hands the images to the main thread
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        val screen = activity!!.window.decorView
        println("Showing: " + activity.javaClass.simpleName)
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(screen).forEach { println("  $it") }
        val png = File("target/${activity.javaClass.simpleName}.png")
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
    }
}
