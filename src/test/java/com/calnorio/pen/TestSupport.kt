/*
 * Gathers helpers shared by the Robolectric tests. saveScreen forces a measure and layout of the
 * decor view at its current size, falling back to the display size if it has never been laid out,
 * then renders it into an ARGB bitmap and writes it as a PNG. idleUntil alternates draining the
 * main looper with short real sleeps until a condition holds. Server starts the replacement server
 * and points both server-address system properties at it, restoring their earlier values on close.
 * PrintRecorder is a shadow that records print job names.
 */
package com.calnorio.pen

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubserver.ReplacementServer
import java.io.File

/** Shared by the tests and the start command: screen PNGs, looper waits and the replacement server. */
object TestSupport {
    /** Draws the window into target/screens/<name>.png; pixels need @GraphicsMode(NATIVE). */
    fun saveScreen(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // A decor view that has not been laid out reports width 0, so the display width is used
        // instead; a 1080-pixel-wide display gives a 1080-pixel bitmap.
        val w = root.width.takeIf { it > 0 } ?: activity.resources.displayMetrics.widthPixels
        val h = root.height.takeIf { it > 0 } ?: activity.resources.displayMetrics.heightPixels
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Runs the main looper, letting background threads work, until [done] holds; false on timeout. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // The short real sleep lets worker threads post results before the next drain. The
            // timeout is measured on the wall clock, not the looper clock.
            Thread.sleep(10)
        }
        return false
    }

    /** The replacement server, the server-address setting pointed at it. */
    class Server(dataDir: File = File("stubs/data")) : AutoCloseable {
        val server = ReplacementServer(dataDir)
        /**
         * Captured before init overwrites the properties, so close can restore the exact earlier
         * state, clearing keys that were unset.
         */
        private val saved = KEYS.associateWith { System.getProperty(it) }

        init {
            server.start()
            KEYS.forEach { System.setProperty(it, server.origin()) }
        }

        val origin: String get() = server.origin()

        override fun close() {
            server.stop()
            saved.forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        }

        private companion object {
            val KEYS = listOf("pen.server.web", "pen.server.api")
        }
    }
}

/** Records print jobs instead of handing them to the system print service. */
@Implements(PrintManager::class)
class PrintRecorder {
    /**
     * One list for the whole JVM; entries stay between tests unless a test clears it.
     */
    companion object { val jobs = mutableListOf<String>() }

    @Implementation
    fun print(name: String, adapter: PrintDocumentAdapter, attrs: PrintAttributes?): PrintJob? {
        jobs += name
        // No job is created, so callers get null instead of a PrintJob.
        return null
    }
}
