// Stands in for the MuPDF viewer's native document core (MuPDFCore). Plain renderer: it reads the
// page count and page sizes from the PDF's objects and draws every page as a white sheet; the
// alert queue is the one the viewer's alert waiter reads.
package com.calnorio.pen.mupdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import java.io.File
import java.util.ArrayDeque

class MuPDFCore(context: Context, path: String) {
    private val lock = java.lang.Object()
    private var alertsActive = false
    private val alerts = ArrayDeque<MuPDFAlert>()
    private val replies = ArrayDeque<MuPDFAlert>()
    private var pages: List<PointF> = emptyList()

    init {
        val file = File(path)
        if (!file.isFile) throw Exception("Cannot open document")
        val text = String(file.readBytes(), Charsets.ISO_8859_1)
        // Any file without a PDF header within its first 1024 bytes is refused here, while MuPDF's
        // core also opens other formats such as XPS, CBZ and EPUB.
        if (!text.take(1024).contains("%PDF-")) throw Exception("Cannot open document")
        pages = readPages(text)
        if (pages.isEmpty()) throw Exception("Cannot open document")
    }

    private fun readPages(text: String): List<PointF> {
        val blocks = OBJECT.findAll(text).map { it.groupValues[1] }.toList()
        val pagesBlocks = blocks.filter { PAGES.containsMatchIn(it) }
        val fallback = pagesBlocks.firstNotNullOfOrNull { mediaBox(it) } ?: PointF(612f, 792f)
        val pageBlocks = blocks.filter { PAGE.containsMatchIn(it) }
        if (pageBlocks.isNotEmpty()) return pageBlocks.map { mediaBox(it) ?: fallback }
        val count = pagesBlocks.mapNotNull { COUNT.find(it)?.groupValues?.get(1)?.toIntOrNull() }.maxOrNull() ?: 0
        return List(count) { fallback }
    }

    private fun mediaBox(block: String): PointF? {
        val v = MEDIA_BOX.find(block)?.groupValues ?: return null
        val x0 = v[1].toFloat(); val y0 = v[2].toFloat(); val x1 = v[3].toFloat(); val y1 = v[4].toFloat()
        return PointF(Math.abs(x1 - x0), Math.abs(y1 - y0))
    }

    fun countPages(): Int = pages.size

    fun getPageSize(page: Int): PointF {
        val size = pages[page]
        return PointF(size.x, size.y)
    }

    /**
     * Only fills bm with white for any valid page, whereas MuPDF's core renders the page's real
     * content into the bitmap.
     */
    fun drawPage(bm: Bitmap, page: Int) {
        if (page < 0 || page >= pages.size) throw IllegalArgumentException("No page $page")
        bm.eraseColor(Color.WHITE)
    }

    fun startAlerts() {
        synchronized(lock) {
            alertsActive = true
            lock.notifyAll()
        }
    }

    fun stopAlerts() {
        synchronized(lock) {
            alertsActive = false
            lock.notifyAll()
        }
    }

    /** Blocks while alerts are on and none is queued; null once they are off or the wait is interrupted. */
    fun waitForAlert(): MuPDFAlert? {
        synchronized(lock) {
            try {
                while (alertsActive && alerts.isEmpty()) lock.wait()
            } catch (e: InterruptedException) {
                return null
            }
            return if (alertsActive) alerts.poll() else null
        }
    }

    fun replyToAlert(alert: MuPDFAlert) {
        synchronized(lock) {
            replies.add(alert)
            lock.notifyAll()
        }
    }

    /** The next reply, or null when none comes within timeoutMs. */
    fun awaitReply(timeoutMs: Long): MuPDFAlert? {
        synchronized(lock) {
            val end = System.currentTimeMillis() + timeoutMs
            while (replies.isEmpty()) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) return null
                try {
                    lock.wait(left)
                } catch (e: InterruptedException) {
                    return null
                }
            }
            return replies.poll()
        }
    }

    /** Queues an alert for the waiter; the core never raises one itself. */
    fun raiseAlert(alert: MuPDFAlert) {
        synchronized(lock) {
            alerts.add(alert)
            lock.notifyAll()
        }
    }

    fun onDestroy() {
        stopAlerts()
        pages = emptyList()
    }

    private companion object {
        val OBJECT = Regex("""\d+\s+\d+\s+obj\b(.*?)\bendobj""", RegexOption.DOT_MATCHES_ALL)
        val PAGE = Regex("""/Type\s*/Page(?![A-Za-z0-9])""")
        val PAGES = Regex("""/Type\s*/Pages(?![A-Za-z0-9])""")
        val COUNT = Regex("""/Count\s+(\d+)""")
        private const val NUM = """(-?\d+(?:\.\d+)?)"""
        val MEDIA_BOX = Regex("""/MediaBox\s*\[\s*$NUM\s+$NUM\s+$NUM\s+$NUM\s*\]""")
    }
}
