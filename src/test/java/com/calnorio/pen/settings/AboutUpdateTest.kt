/*
 * Exercises the about screen against a local HTTP server that serves files from stubs/data, or
 * from a temp copy edited by the test. A check tap requests the config, then the app shows an
 * update dialog, an up-to-date toast or a failure toast. Choosing update downloads the APK into
 * the cache and shows a progress dialog. The app then either rejects the file or hands it to the
 * installer. Results are read only through Robolectric shadows: the latest toast, the dialogs
 * shown, started activities and the server's request log.
 */
package com.calnorio.pen.settings

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.calnorio.pen.R
import com.calnorio.pen.TestSupport
import com.calnorio.pen.TestSupport.idleUntil
import com.calnorio.pen.ui.AboutActivity
import com.calnorio.pen.ui.PrivacyAgreeActivity
import com.valsaza.lungscheck.manager.BHDownLoadManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** S8-S17: the about screen, the update check, the APK download and its install check. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AboutUpdateTest {
    /**
     * A fresh folder per test, for edited copies of the served data.
     */
    @get:Rule val tmp = TemporaryFolder()
    private var server: TestSupport.Server? = null
    private val act = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
    /**
     * The place the app is expected to save the downloaded APK. Several tests assert it is absent
     * afterwards.
     */
    private val apk = File(act.cacheDir, "app.apk")
    /**
     * The exact bytes the server sends, read relative to the working directory, for a
     * byte-for-byte comparison.
     */
    private val served = File("stubs/data/upload/app.apk").readBytes()

    @After
    fun close() { server?.close() }

    /**
     * Keeps the server in a field, so close stops it even when an assertion fails.
     */
    private fun serve(dir: File = File("stubs/data")) = TestSupport.Server(dir).also { server = it }
    private fun tapCheck() = act.findViewById<View>(R.id.tv_check_version)!!.performClick()
    /**
     * Passes once the newest toast starts with the prefix, which allows messages that append error
     * detail.
     */
    private fun toast(prefix: String) =
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith(prefix) == true })
    private fun updateDialog(): Dialog {
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog()
    }

    /** Taps 立即更新 and idles until the download ends, returning the progress dialog and the pairs it showed. */
    private fun download(): Pair<Dialog, List<Pair<Int, String>>> {
        serve(); tapCheck()
        updateDialog().findViewById<View>(R.id.btn_update).performClick()
        val seen = ArrayList<Pair<Int, String>>()
        var bar: Dialog? = null
        assertTrue(idleUntil {
            // Picks the last shown dialog that has a progress bar, which skips the update dialog.
            // Each idle step records the bar value and its label, and the wait ends once that
            // dialog has hidden.
            bar = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.progress) != null }
            bar?.let { seen.add(it.findViewById<ProgressBar>(R.id.progress).progress to it.findViewById<TextView>(R.id.tv_progress).text.toString()) }
            bar?.isShowing == false
        })
        return bar!! to seen
    }

    @Test
    fun versionLabelAndBackBar() {
        assertEquals("1.3.2(016012)", act.findViewById<TextView>(R.id.tv_app_version)!!.text.toString())
        act.findViewById<View>(R.id.ll_about)!!.performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun newerVersionOffersUpdateAndLaterDownloadsNothing() {
        val s = serve()
        tapCheck()
        val d = updateDialog()
        assertEquals("修复已知问题", d.findViewById<TextView>(R.id.tv_update_dec).text.toString())
        // Only the config was fetched, so nothing downloads before the user chooses.
        assertEquals(listOf("GET /config"), s.server.requests())
        // saveScreen returns the saved PNG. The dialog's decor view is drawn centred onto a
        // mutable copy and written back to the same file.
        val png = TestSupport.saveScreen(act, "about-update")
        val bmp = BitmapFactory.decodeFile(png.path).copy(Bitmap.Config.ARGB_8888, true)
        val v = d.window!!.decorView
        Canvas(bmp).apply { translate((bmp.width - v.width) / 2f, (bmp.height - v.height) / 2f); v.draw(this) }
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }

        d.findViewById<View>(R.id.btn_not).performClick()
        assertFalse(d.isShowing)
        // The condition is never true, so this only idles. A late download would then show up as a
        // second request or as an APK file.
        idleUntil(500) { false }
        assertEquals(1, s.server.requests().size)
        assertFalse(apk.exists())
    }

    @Test
    fun sameVersionIsUpToDate() {
        File("stubs/data").copyRecursively(tmp.root, true)
        // Replacing "133" with "132" in the copied config makes the served version match the
        // app's, which must give the up-to-date toast.
        File(tmp.root, "config.json").writeText(File("stubs/data/config.json").readText().replace("\"133\"", "\"132\""))
        serve(tmp.root); tapCheck()
        toast("当前已是最新版")
    }

    @Test
    fun stoppedServerGivesRequestFailed() {
        // The server is stopped before the tap, so the config request itself fails.
        serve().server.stop(); tapCheck()
        toast("数据请求失败")
    }

    @Test
    fun downloadShowsAgreeingProgressThenRejectsAForeignApk() {
        val (bar, seen) = download()
        // The user cannot cancel the progress dialog.
        assertFalse(shadowOf(bar).isCancelable)
        assertTrue(seen.isNotEmpty())
        // The label and the bar must agree at every step. For example, "42.7%" parses to 42.7 and
        // truncates to 42.
        seen.forEach { (p, t) -> assertEquals(p, t.removeSuffix("%").toFloat().toInt()) }
        assertEquals(100 to "100.0%", seen.last())
        // The served APK fails the signature check, so a failure toast appears and the file is
        // deleted.
        toast("安装包校验失败")
        assertFalse(apk.exists())
        assertTrue(server!!.server.requests().contains("GET /upload/app.apk"))
    }

    @Test
    fun ownSignedApkIsHandedToTheInstaller() {
        // Gives the installed package and the archive at the APK path the same package name and
        // signature in the shadow package manager, so the downloaded file passes the check.
        val pm = shadowOf(act.packageManager)
        val sig = arrayOf(Signature("0102"))
        pm.getInternalMutablePackageInfo(act.packageName).signatures = sig
        pm.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = act.packageName; signatures = sig })
        download()
        assertTrue(idleUntil { shadowOf(act).peekNextStartedActivity() != null })
        val i = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The APK goes out as a content URI from the app's file provider, with read permission
        // granted and the package-archive MIME type.
        assertEquals("content://com.calnorio.pen.fileprovider/cache/app.apk", i.data.toString())
        assertEquals("application/vnd.android.package-archive", i.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertArrayEquals(served, apk.readBytes())
        // Nothing is left at the external storage root.
        assertFalse(File(Environment.getExternalStorageDirectory(), "app.apk").exists())
    }

    @Test
    fun downloadFromAStoppedServerFailsOnTheMainThread() {
        val s = serve()
        tapCheck()
        val d = updateDialog()
        // The config has already been read, so stopping now makes only the download fail.
        s.server.stop()
        d.findViewById<View>(R.id.btn_update).performClick()
        toast("下载失败:")
        assertFalse(d.isShowing)
        assertFalse(act.isFinishing)
        assertFalse(apk.exists())
    }

    @Test
    fun agreementAndPrivacyOpenTheServedPages() {
        val s = serve()
        // findViewsWithText matches substrings and ignores case, and single() requires exactly one
        // match per label.
        for ((label, page) in listOf("用户协议" to "agreement", "隐私政策" to "privacy")) {
            val views = ArrayList<View>()
            act.window.decorView.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT)
            views.single().performClick()
            val i = shadowOf(act).nextStartedActivity
            assertEquals(PrivacyAgreeActivity::class.java.name, i.component!!.className)
            // The page address is the served origin plus upload/<page>.html.
            assertEquals("${s.origin}upload/$page.html", i.getStringExtra("isPrivacy"))
            assertEquals("0", i.getStringExtra("isVisibility"))
        }
    }

    @Test
    fun missingApkReportsDownloadFailed() {
        File("stubs/data").copyRecursively(tmp.root, true)
        // Points the download at a file the server does not have.
        File(tmp.root, "config.json").writeText(File("stubs/data/config.json").readText().replace("upload/app.apk", "upload/none.apk"))
        serve(tmp.root); tapCheck()
        updateDialog().findViewById<View>(R.id.btn_update).performClick()
        toast("下载失败:")
        assertFalse(apk.exists())
    }

    @Test
    fun downloadMakesMissingFolders() {
        serve()
        val deep = File(tmp.root, "a/b/app.apk")
        val got = ArrayList<String>()
        // Calls the manager directly, with a relative path and a target two folders deep that do
        // not exist yet.
        BHDownLoadManager().downloadFile("upload/app.apk", deep.path, act, object : BHDownLoadManager.DownloadListener {
            // Finish and fail both add to one list, so the result shows which callback fired and
            // that only one did.
            override fun onFinish(path: String) { got += path }
            override fun onProgress(progress: Float) {}
            override fun onStart() {}
            override fun onFail(errorInfo: String) { got += errorInfo }
        })
        assertTrue(idleUntil { got.isNotEmpty() })
        // Extra idle time, so a late second callback would be caught.
        idleUntil(300) { false }
        assertEquals(listOf(deep.path), got)
        assertArrayEquals(served, deep.readBytes())
    }
}
