/*
 * Plugs VoiceRecordActivity into the Activity Result API: the launcher's input travels as the
 * "name" extra and the reply is read back as the "result" string extra.
 */
package com.calnorio.pen.result

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.calnorio.pen.ui.VoiceRecordActivity

class VoiceRecordContract : ActivityResultContract<String, String>() {
    /**
     * input goes into the "name" extra as is, including null.
     */
    override fun createIntent(context: Context, input: String?): Intent {
        return Intent(context, VoiceRecordActivity::class.java).apply {
            putExtra("name", input)
        }
    }

    /**
     * Cancel and a missing "result" extra both map to "", so callers see no difference between
     * them and an empty result.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): String {
        // 处理结果并返回
        val result = intent?.getStringExtra("result")
        // A "result" sent with a non-OK code is dropped, so only RESULT_OK can produce a non-empty
        // string.
        return if (resultCode == Activity.RESULT_OK && result != null) {
            result
        } else {
            ""
        }
    }
}
