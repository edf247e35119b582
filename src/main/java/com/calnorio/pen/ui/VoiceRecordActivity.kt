package com.calnorio.pen.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseActivity
import java.io.File

/**
 * 录音: the first tap on btn_record starts recording to <filesDir>/audio/<name>_<ms>.m4a, the
 * second stops and answers RESULT_OK with the path under "result". Anything else cancels.
 */
class VoiceRecordActivity : BaseActivity() {

    private var mRecorder: MediaRecorder? = null
    private var mPath: String? = null
    private var mName = "voice"
    private var mSeconds = 0
    private val mHandler = Handler(Looper.getMainLooper())
    private lateinit var mTvTime: TextView
    private lateinit var mBtnRecord: Button

    private val mTick = object : Runnable {
        override fun run() {
            mSeconds++
            mTvTime.text = "$mSeconds''"
            mHandler.postDelayed(this, 1000)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_voice_record

    override fun initView() {
        mName = intent.getStringExtra("name") ?: "voice"
        mTvTime = findViewById<TextView>(R.id.tv_record_time)!!
        mBtnRecord = findViewById<Button>(R.id.btn_record)!!
        mTvTime.text = "0''"
        mBtnRecord.text = "开始录音"
        mBtnRecord.setOnClickListener {
            if (mRecorder == null) startRecord() else stopRecord()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_RECORD &&
            (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "需要录音权限", Toast.LENGTH_SHORT).show()
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun startRecord() {
        val dir = File(filesDir, "audio")
        dir.mkdirs()
        val path = File(dir, "${mName}_${System.currentTimeMillis()}.m4a").absolutePath
        @Suppress("DEPRECATION")
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(path)
        recorder.prepare()
        recorder.start()
        mRecorder = recorder
        mPath = path
        mSeconds = 0
        mTvTime.text = "0''"
        mBtnRecord.text = "停止录音"
        mHandler.postDelayed(mTick, 1000)
    }

    private fun stopRecord() {
        mHandler.removeCallbacks(mTick)
        mRecorder?.stop()
        mRecorder?.release()
        mRecorder = null
        setResult(RESULT_OK, Intent().putExtra("result", mPath))
        finish()
    }

    /**
     * Stops a running recording and deletes its file.
     */
    private fun discardRecord() {
        mHandler.removeCallbacks(mTick)
        val recorder = mRecorder ?: return
        mRecorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // A recording stopped before any data was written fails to stop; the file goes anyway.
        }
        recorder.release()
        mPath?.let { File(it).delete() }
        mPath = null
        setResult(RESULT_CANCELED)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        discardRecord()
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onDestroy() {
        discardRecord()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_RECORD = 1
    }
}
