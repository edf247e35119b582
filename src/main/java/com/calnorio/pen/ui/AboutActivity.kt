/*
 * Shows the app's about screen, opens the agreement and privacy pages, and runs a manual update
 * check. A tap on the version check fetches the update config. A code above 132 opens a dialog
 * whose confirm starts download, which saves the APK to the app cache. During the download,
 * showUpdateDialog and dismissUpdateDialog drive a progress dialog held in mUpdateDialog. When the
 * download finishes, hasSameSigner must pass before installApk hands the file to the system
 * installer; on a failed check the file is deleted.
 */
package com.calnorio.pen.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.valsaza.lungscheck.manager.BHDownLoadManager
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import com.calnorio.pen.bean.UpdateInfo
import com.calnorio.pen.dialog.UpdateDialog
import com.calnorio.pen.helper.DialogHelper
import com.calnorio.pen.http.HttpUtils
import com.calnorio.pen.http.ServerConfig
import com.calnorio.pen.http.callback.BaseCallback
import com.calnorio.pen.http.result.ObjectResult
import com.calnorio.pen.utils.toDecimal

import okhttp3.Call

import java.io.File
import java.util.HashMap

class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        // The version label is a literal and is separate from the 132 threshold in checkUpdate().
        findViewById<TextView>(R.id.tv_app_version).text = "1.3.2(016012)"
        // Tapping this layout closes the screen.
        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<TextView>(R.id.tv_check_version).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                checkUpdate()
            }

        })
    }

    /**
     * Takes a View so it matches a click-handler signature; the view itself is unused. Opens the
     * agreement page.
     */
    fun PrivacyAgree(view: View) {
        PrivacyAgreeActivity.startPrivacy(
            this,
            ServerConfig.agreementUrl,
            "0"
        )
    }

    /**
     * Same as PrivacyAgree but opens the privacy page.
     */
    fun Privacy(view: View) {
        PrivacyAgreeActivity.startPrivacy(
            this,
            ServerConfig.privacyUrl,
            "0"
        )
    }

    /**
     * Fetches the update config, sending an empty parameter map.
     */
    private fun checkUpdate(){
        val params: MutableMap<String, String> = HashMap()
        HttpUtils.get().url(ServerConfig.configUrl)
            .params(params)
            .build(false, false)
            .execute(object : BaseCallback<UpdateInfo>(UpdateInfo::class.java) {

                override fun onError(call: Call?, e: Exception?) {
                    Toast.makeText(this@AboutActivity,"数据请求失败", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(result: ObjectResult<UpdateInfo>?) {
                    // The !! throws if the callback delivers a null result.
                    val bean = result!!.data

                    // The server code is compared as an integer against 132. For example, 133
                    // offers the update, while 132 or less shows the already-latest toast.
                    if (bean.code.toInt() > 132) {
                        DialogHelper.showUpdateDialog(this@AboutActivity, bean.des, object : UpdateDialog.OnConfirmListener {

                            override fun onConfirm() {
                                // Only confirm starts the download; cancel leaves everything as it
                                // is.
                                download(bean.url)
                            }

                            override fun onCancel() {

                            }
                        })


                    } else {
                        Toast.makeText(this@AboutActivity,"当前已是最新版", Toast.LENGTH_SHORT).show()
                    }
                }
            })

    }

    fun download(downloadUrl: String){
        // Every download goes to the same app.apk in the app's own cache and replaces any earlier
        // file. No other app can write there, so the checked file is the one installed.
        var savePath = cacheDir.getPath()+"/app.apk"
        BHDownLoadManager().downloadFile(downloadUrl, savePath, this, object :BHDownLoadManager.DownloadListener{
            override fun onStart() {
                // The progress dialog opens at 0 before any bytes arrive.
                showUpdateDialog(0f)
            }

            override fun onProgress(currentProgress: Float) {
                if (!isFinishing()) { //如果Activity不存在时将不进行回调，防止出现异常
                    showUpdateDialog(currentProgress)
                }
            }

            override fun onFinish(path: String) {
                // The dialog is closed before the check, so a failed check leaves only the toast
                // on screen.
                dismissUpdateDialog()
                val apk = File(path)
                // This check runs before install. An APK whose package name or signing
                // certificates differ from this app's is deleted and never offered for install.
                if (!hasSameSigner(this@AboutActivity, apk)) {
                    apk.delete()
                    Toast.makeText(this@AboutActivity, "安装包校验失败", Toast.LENGTH_SHORT).show()
                    return
                }
                // The package name also forms the FileProvider authority used in installApk, here
                // com.calnorio.pen.fileprovider.
                installApk(this@AboutActivity, apk,"com.calnorio.pen")

            }

            override fun onFail(errorInfo: String) {
                dismissUpdateDialog()
                Toast.makeText(this@AboutActivity, "下载失败:"+errorInfo, Toast.LENGTH_SHORT).show()
                Log.e(TAG, "下载失败：$errorInfo")
            }

        })
    }

    /**
     * 安装Apk
     *
     * @param context
     * @param file      apk路径
     * @param appPackage 应用包名
     */
    fun installApk(context: Context, file: File, appPackage: String) {
        val fileUri = Uri.fromFile(file)
        val install = Intent(Intent.ACTION_VIEW)
        // From Android 7.0 a file Uri cannot be passed to another app, so a FileProvider content
        // Uri with a read grant is used instead. getUriForFile throws if the file lies outside the
        // provider's configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0以上适配
            install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            install.setDataAndType(FileProvider.getUriForFile(context, "$appPackage.fileprovider", file), "application/vnd.android.package-archive")
            Log.e("zs", "安装")
        } else {
            // Below 7.0 the plain file Uri is passed, and a new-task flag is added.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The installer reads the file itself here, so the cached APK is made readable to it.
            file.setReadable(true, false)
            install.setDataAndType(fileUri, "application/vnd.android.package-archive")
        }
        // fileUri is built on every version but is only sent to the installer below 7.0; on newer
        // versions it is only logged.
        Log.e("zs", "${fileUri.path}---${file.path}")
        context.startActivity(install)
        Log.e("zs", "安装4")
    }

    @Suppress("DEPRECATION")
    private fun hasSameSigner(context: Context, file: File): Boolean {
        val pm = context.packageManager
        val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != context.packageName) return false
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        if (archiveSigs.isEmpty() || installedSigs.isEmpty()) return false
        return archiveSigs.map { it.toCharsString() }.toSet() ==
                installedSigs.map { it.toCharsString() }.toSet()
    }

    private fun dismissUpdateDialog() {
        // The dismissed dialog stays in mUpdateDialog. showUpdateDialog then sees it is not
        // showing and builds a new one.
        if (mUpdateDialog != null) {
            mUpdateDialog!!.dismiss()
        }
    }

    private var mUpdateDialog: Dialog? = null
    /**
     * Reuses the dialog while it is showing and otherwise creates a non-cancelable one, so
     * repeated progress calls update a single dialog. percent is a fraction: 0.456 sets the bar to
     * 45 and passes 45.6 to toDecimal(1) for the text.
     */
    private fun showUpdateDialog(percent: Float) {
        if (mUpdateDialog == null || !mUpdateDialog!!.isShowing()) {
            mUpdateDialog = Dialog(this, R.style.NormalDialogStyle)
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null)
            mUpdateDialog!!.setContentView(view)
            mUpdateDialog!!.setCanceledOnTouchOutside(false)
            mUpdateDialog!!.setCancelable(false)
            mUpdateDialog!!.show()
        }
        val tvTitle = mUpdateDialog!!.findViewById<TextView>(R.id.tv_tip_title)
        val tvProgress = mUpdateDialog!!.findViewById<TextView>(R.id.tv_progress)
        val pbProgress = mUpdateDialog!!.findViewById<ProgressBar>(R.id.progress)
        pbProgress.progress = (percent * 100).toInt()
        tvProgress.text = (percent * 100).toDecimal(1).toString() + "%"
    }

}
