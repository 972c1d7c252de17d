/*
 * Walks the launch chain by hand. Robolectric records started activities rather than creating
 * them, so start builds each recorded intent's activity itself until none is left. settle gives
 * background work real time by idling the main looper in a loop. visibleTexts collects text from
 * visible views, and screenshot draws the activity and any showing dialog into one PNG. The
 * backend starts before the first activity, and it stops together with Koin after the test.
 */
package com.elnoro.phoenix.ema

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.backend.Backend
import java.io.File

/**
 * The app's start under Robolectric (its host here): starts the backend stand-in (stubs/backend) and points the app
 * at it, boots PhoenixApplication and LaunchActivity, lets the main looper run, follows the activities it starts,
 * prints the screen shown with its visible texts (dialogs too) and saves it as target/screenshots/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val backend = Backend()

    @After
    fun stopKoinAfterRun() {
        // The backend is stopped even when the test fails.
        backend.stop()
        // This clears the global Koin context, because Koin refuses a second start while one is
        // running and the next test's application starts it again.
        stopKoin()
    }

    @Test
    fun start() {
        backend.start()
        // setup drives the activity through create, start, resume and visible.
        var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        settle()
        while (true) {
            // nextStartedActivity consumes the recorded intent, so the loop ends once an activity
            // starts nothing.
            val next = shadowOf(activity).nextStartedActivity ?: break
            // The next activity is built from the intent's component class and receives that
            // intent, so its extras arrive too.
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            settle()
        }
        // Also reports whether the last activity has already called finish.
        println("Activity shown: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        visibleTexts(activity.window.decorView).forEach { println("  text: $it") }
        // Only a dialog that is still showing is printed and drawn.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.let { d -> visibleTexts(d.window!!.decorView).forEach { println("  dialog text: $it") } }
        println("Screenshot: ${screenshot(activity, dialog).absolutePath}")
    }

    companion object {
        /** Runs the main looper while the app's background work (network, database) finishes. */
        fun settle(millis: Long = 3000) {
            // Wall-clock time means settle always waits the full millis. For example, 3000 ms is
            // about 60 rounds of idle plus a 50 ms sleep.
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                // idle runs the main-looper tasks queued so far, and the sleep gives background
                // threads time to post results for the next round.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }

        fun visibleTexts(view: View): List<String> = when {
            // An invisible or gone view hides its whole subtree.
            view.visibility != View.VISIBLE -> emptyList()
            // TextView subclasses such as Button count too, and blank texts are dropped.
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            // Children are read depth first, in child order.
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun screenshot(activity: Activity, dialog: Dialog?): File {
            val decor = activity.window.decorView
            // coerceAtLeast(1) keeps createBitmap from throwing on a window that has not been laid
            // out, whose size is 0.
            val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            decor.draw(canvas)
            dialog?.window?.decorView?.let { d ->
                canvas.save()
                // This centres the dialog over the activity. For example, a 1080x1920 screen and a
                // 900x600 dialog give an offset of (90, 660).
                canvas.translate((bitmap.width - d.width) / 2f, (bitmap.height - d.height) / 2f)
                d.draw(canvas)
                canvas.restore()
            }
            // A relative path resolved against the working directory. Each run overwrites the
            // previous file.
            val out = File("target/screenshots/start.png")
            out.parentFile!!.mkdirs()
            // PNG is lossless, so the quality value of 100 has no effect.
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return out
        }
    }
}
