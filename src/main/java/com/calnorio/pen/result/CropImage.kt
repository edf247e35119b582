/*
 * Builds an intent for an external crop activity and reads back where the cropped image was
 * written. createIntent first picks the output location and stores it in outUri. On API 29 and up
 * that is a new gallery row under DCIM, and below that it is a file in the external cache. It then
 * grants the crop handlers access to that location and adds the crop extras from a
 * CropImageRequest. parseResult returns that same outUri, so it must follow createIntent on the
 * same instance.
 */
package com.calnorio.pen.result

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import androidx.activity.result.contract.ActivityResultContract
import com.calnorio.pen.MyApplication

import java.io.File

class CropImage : ActivityResultContract<CropImageRequest, Uri>() {
    /**
     * Set by createIntent and read by parseResult. It stays set after a successful result, so a
     * later parse on this instance returns the same Uri again.
     */
    var outUri: Uri? = null

    /**
     * 输入
     * com.android.camera.action.CROP
     * 输出
     * output:裁剪后图片应存储到的路径。
     */
    override fun createIntent(context: Context, input: CropImageRequest): Intent {
        val cropIntent = Intent("com.android.camera.action.CROP")
        val type = context.contentResolver.getType(input.uri)
        // The extension comes from the source's MIME type. For example, image/png gives the
        // current millisecond count followed by .png. A null or unknown type puts the text null in
        // the name.
        val fileName = "${System.currentTimeMillis()}.${
            MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
        }"
        if (Build.VERSION.SDK_INT >= 29) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.Media.MIME_TYPE, type)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            // insert can return null, which leaves outUri null for the grants and the output
            // extra.
            outUri =
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } else {
            // The !! throws if no external cache directory is available.
            val externalCacheDir = context.externalCacheDir!!  // /storage/emulated/0/Android/data/应用包名/cache
            val dir = externalCacheDir.absolutePath
            outUri = Uri.fromFile(File(dir, fileName))
        }
        context.grantUriPermission(
            context.packageName,
            outUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        cropIntent.putExtra("noFaceDetection", true)
        // 图片类型
        // “data”的输入数据类型
        cropIntent.setDataAndType(input.uri, type)
        cropIntent.putExtra("crop", "true")
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
        // The crop app writes its result to outUri, so each app that takes this intent may write
        // it.
        context.packageManager.queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY)
            .forEach {
                context.grantUriPermission(
                    it.activityInfo.packageName,
                    outUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        cropIntent.putExtra("outputFormat", "JPEG")
        cropIntent.putExtra("return-data", true)
        //指定裁剪后的宽度和高度
        if (input.outputX != 0 && input.outputY != 0) {
            cropIntent.putExtra("outputX", input.outputX)
            cropIntent.putExtra("outputY", input.outputY)
        }
        if (input.aspectX != 0 && input.aspectY != 0) {
            //解决特定设备裁剪时 宽高比为1：1时 不能裁剪的问题
            if (input.aspectY == input.aspectX && Build.MANUFACTURER == "HUAWEI") {
                // For example, aspectX = aspectY = 1 on the manufacturer checked above is sent as
                // 9999:9998, a ratio just off square.
                cropIntent.putExtra("aspectX", 9999)
                cropIntent.putExtra("aspectY", 9998)
            } else {
                cropIntent.putExtra("aspectX", input.aspectX)
                cropIntent.putExtra("aspectY", input.aspectY)
            }
        }
        return cropIntent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri {
        // A cancelled crop removes the prepared gallery row and, like a parse before any
        // createIntent, returns an empty Uri.
        if (resultCode != Activity.RESULT_OK) {
            outUri?.takeIf { it.scheme == ContentResolver.SCHEME_CONTENT }
                ?.let { MyApplication.mContext.contentResolver.delete(it, null, null) }
            outUri = null
        }
        // On RESULT_OK the Uri is returned even when the result intent is null, because the output
        // location was already fixed in createIntent.
        return outUri ?: Uri.parse("")
    }
}
