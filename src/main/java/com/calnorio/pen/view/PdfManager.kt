/*
 * Builds a whole PDF in memory and then writes it to a file in one go. Object 1 is the catalog and
 * object 2 the page tree. Bitmap i takes three objects: its page at 3+3i, its image at 4+3i and
 * its content stream at 5+3i, so every reference follows from the index alone. Before each object
 * header, begin records the byte offset reached. The xref table built from those offsets must come
 * after every object, and startxref gives the table's own offset.
 */
package com.calnorio.pen.view

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.DeflaterOutputStream

/**
 * Writes bitmaps as a PDF, one page per bitmap at its pixel size.
 */
object PdfManager {

    fun writePdf(list: ArrayList<Bitmap>, path: String): File {
        val out = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // ISO-8859-1 writes one byte per character, so out.size() stays an exact byte offset for
        // the xref table.
        fun write(text: String) = out.write(text.toByteArray(Charsets.ISO_8859_1))
        fun begin(number: Int) {
            // Objects are begun in rising order, so this pads at most one slot, and index number -
            // 1 then exists.
            while (offsets.size < number) offsets.add(0)
            offsets[number - 1] = out.size()
            write("$number 0 obj\n")
        }

        write("%PDF-1.4\n")
        out.write(byteArrayOf('%'.code.toByte(), 0xE2.toByte(), 0xE3.toByte(), 0xCF.toByte(), 0xD3.toByte(), '\n'.code.toByte()))

        begin(1)
        write("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")

        val kids = list.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        begin(2)
        write("<< /Type /Pages /Kids [$kids] /Count ${list.size} >>\nendobj\n")

        for ((i, bitmap) in list.withIndex()) {
            val page = 3 + i * 3
            val w = bitmap.width
            val h = bitmap.height
            begin(page)
            // The MediaBox uses pixels as points, so a 600×800 bitmap makes a 600×800 page.
            write("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /XObject << /Im0 ${page + 1} 0 R >> >> /Contents ${page + 2} 0 R >>\nendobj\n")

            val image = deflate(rgbOverWhite(bitmap))
            begin(page + 1)
            // Length counts the deflated bytes actually written, not the raw w*h*3.
            write("<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${image.size} >>\nstream\n")
            out.write(image)
            write("\nendstream\nendobj\n")

            // cm stretches the unit square over the whole page, and Do paints Im0 into it.
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            begin(page + 2)
            write("<< /Length ${content.size} >>\nstream\n")
            out.write(content)
            write("\nendstream\nendobj\n")
        }

        val xref = out.size()
        // Entry 0 is the free-list head, so one bitmap (five objects) gives the subsection "0 6".
        write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (offset in offsets) {
            write(String.format("%010d 00000 n \n", offset))
        }
        write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF")

        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeBytes(out.toByteArray())
        return file
    }

    /**
     * Row-major RGB bytes, each pixel's alpha laid over white.
     */
    private fun rgbOverWhite(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val rgb = ByteArray(w * h * 3)
        for ((i, color) in pixels.withIndex()) {
            val a = color ushr 24
            rgb[i * 3] = over(color shr 16 and 0xFF, a)
            rgb[i * 3 + 1] = over(color shr 8 and 0xFF, a)
            rgb[i * 3 + 2] = over(color and 0xFF, a)
        }
        return rgb
    }

    /**
     * Blends over white. Alpha 255 keeps the channel, alpha 0 gives 255, and channel 0 at alpha
     * 128 gives 32385 / 255 = 127.
     */
    private fun over(channel: Int, alpha: Int): Byte = ((channel * alpha + 255 * (255 - alpha)) / 255).toByte()

    private fun deflate(data: ByteArray): ByteArray {
        val bytes = ByteArrayOutputStream()
        DeflaterOutputStream(bytes).use { it.write(data) }
        return bytes.toByteArray()
    }
}
