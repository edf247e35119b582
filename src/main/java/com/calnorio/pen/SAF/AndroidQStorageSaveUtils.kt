/*
 * Writes a bitmap as a PNG named by the current millisecond time into shared storage, by one of
 * two routes. saveBitmap2Public inserts a MediaStore row with RELATIVE_PATH and streams the image
 * into it. saveFile writes a plain file into DCIM and then asks the media scanner to index it.
 */
package com.calnorio.pen.SAF

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Saves bitmaps as PNG pictures in public storage.
 */
object AndroidQStorageSaveUtils {

    /**
     * Android 10 and above: a new MediaStore image `<ms>.png` under dirName holding the PNG; null
     * on failure.
     */
    fun saveBitmap2Public(context: Context, bitmap: Bitmap, dirName: String): Uri? {
        val resolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.png")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dirName)
        return try {
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            // written is false when no stream can be opened or when compress fails; use closes the
            // stream in every case.
            val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
            if (written) {
                uri
            } else {
                // A row whose data was never written is deleted, so no empty image entry is left
                // behind.
                resolver.delete(uri, null, null)
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Below Android 10: writes `<ms>.png` to the public DCIM folder and has it scanned.
     */
    fun saveFile(context: Context, bitmap: Bitmap): File {
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Scanning is asynchronous and no callback is given, so the picture may not yet be indexed
        // when this returns.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
        return file
    }
}
