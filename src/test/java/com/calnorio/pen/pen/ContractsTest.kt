/*
 * Tests the activity-result contracts and helpers the editor relies on, each on its own: voice
 * recording, picture picking, saving a bitmap to the public gallery, and building a crop request.
 * Each contract's createIntent starts the real target activity under Robolectric, and parseResult
 * receives the shadow's resultCode and resultIntent, so the test sees exactly what a caller's
 * callback would get. Cancelled paths must answer an empty string, null or an empty Uri. The crop
 * tests show that CropImage keeps the output Uri it made in createIntent and returns it, or
 * deletes its gallery row, in parseResult.
 */
package com.calnorio.pen.pen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.calnorio.pen.R
import com.calnorio.pen.SAF.AndroidQStorageSaveUtils
import com.calnorio.pen.TestSupport
import com.calnorio.pen.fragment.RecordingResultCallback
import com.calnorio.pen.fragment.FieldCharacterShapeFragment
import com.calnorio.pen.result.CropImage
import com.calnorio.pen.result.CropImageRequest
import com.calnorio.pen.result.VoiceRecordContract
import com.calnorio.pen.result.PictureSelectContract
import com.calnorio.pen.ui.VoiceRecordActivity
import com.wildma.pictureselector.PictureSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** J11, J12, J14: voice recording, picture pick and crop, gallery save. */
@RunWith(RobolectricTestRunner::class)
class ContractsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val voice = VoiceRecordContract()

    /**
     * "example" is the name passed to the contract; a finished recording's path is built from it.
     */
    private fun record() = Robolectric.buildActivity(VoiceRecordActivity::class.java, voice.createIntent(app, "example")).setup().get()

    /**
     * Parses whatever the activity set as its result, just as a registered launcher would.
     */
    private fun answer(a: Activity) = voice.parseResult(shadowOf(a).resultCode, shadowOf(a).resultIntent)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun voiceRecordingAnswersThePath() {
        // With the permission already granted, the recorder does not ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = record()
        a.findViewById<View>(R.id.btn_record)!!.performClick()
        idle(2100)
        // 2100 ms of looper time after recording starts, the timer shows 2''.
        assertEquals("2''", a.findViewById<TextView>(R.id.tv_record_time)!!.text.toString())
        TestSupport.saveScreen(a, "voice_record")
        a.findViewById<View>(R.id.btn_record)!!.performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val path = answer(a)
        // \Q...\E quotes filesDir literally; the file must be example_ followed by exactly
        // thirteen digits and .m4a, inside the audio folder.
        assertTrue(path, Regex("\\Q${app.filesDir}\\E/audio/example_\\d{13}\\.m4a").matches(path))

        val back = record()
        back.onBackPressed()
        // Leaving with back answers an empty path.
        assertEquals("", answer(back))
        val fragment = FieldCharacterShapeFragment()
        // An empty path must not add a voice bubble to the fragment.
        RecordingResultCallback(fragment).onActivityResult(answer(back))
        assertEquals(0, fragment.audioViewList.size)
    }

    @Test
    fun deniedMicrophoneCancels() {
        val a = record()
        // Without a grant, the activity asks for RECORD_AUDIO alone.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        a.onRequestPermissionsResult(shadowOf(a).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Denying the permission shows a toast and finishes with RESULT_CANCELED.
        assertEquals("需要录音权限", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickThenCropASavedPicture() {
        val pick = PictureSelectContract()
        fun picked(code: Int, data: Intent?): Uri? {
            val a = Robolectric.buildActivity(PictureSelectActivity::class.java, pick.createIntent(app, "")).setup().get()
            val req = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT to "image/*", req.intent.action to req.intent.type)
            assertTrue(req.intent.hasCategory(Intent.CATEGORY_OPENABLE))
            shadowOf(a).receiveResult(req.intent, code, data)
            assertTrue(a.isFinishing)
            return pick.parseResult(shadowOf(a).resultCode, shadowOf(a).resultIntent).uri
        }
        val media7 = Uri.parse("content://media/external/images/media/7")
        // An OK result hands back the data Uri unchanged, and a cancelled one gives null.
        assertEquals(media7, picked(Activity.RESULT_OK, Intent().setData(media7)))
        assertNull(picked(Activity.RESULT_CANCELED, null)) // FCSF:2168 skips the crop

        // J14: the saved picture reads back; J12: its crop intent.
        val saved = AndroidQStorageSaveUtils.saveBitmap2Public(app, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), Environment.DIRECTORY_DCIM)!!
        // The Uri returned by saveBitmap2Public decodes back to the saved 10 x 10 bitmap.
        val back = app.contentResolver.openInputStream(saved)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(10 to 10, back.width to back.height)
        val crop = CropImage()
        val i = crop.createIntent(app, CropImageRequest(saved, 1, 1))
        assertEquals("com.android.camera.action.CROP", i.action)
        // CropImageRequest(saved, 1, 1) becomes aspectX and aspectY extras of 1.
        assertEquals(1 to 1, i.getIntExtra("aspectX", 0) to i.getIntExtra("aspectY", 0))
        // An OK result with no data still answers the EXTRA_OUTPUT Uri that createIntent made.
        assertEquals(crop.parseResult(Activity.RESULT_OK, null), i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cancelledCropAnswersNothingAndDropsItsGalleryRow() {
        val crop = CropImage()
        val saved = AndroidQStorageSaveUtils.saveBitmap2Public(app, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), Environment.DIRECTORY_DCIM)!!
        // createIntent already inserts a gallery row for the output Uri, so one row exists before
        // any result arrives.
        val out = crop.createIntent(app, CropImageRequest(saved)).getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        fun rows() = app.contentResolver.query(out, null, null, null, null)!!.use { it.count }
        assertEquals(1, rows())
        // A cancelled crop answers an empty Uri and deletes that gallery row.
        assertEquals(Uri.parse(""), crop.parseResult(Activity.RESULT_CANCELED, null))
        assertEquals(0, rows())
    }
}
