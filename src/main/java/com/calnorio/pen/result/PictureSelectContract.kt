/*
 * Plugs the picture selector into the Activity Result API: createIntent starts
 * PictureSelectActivity with fixed extras, and parseResult reads the PictureBean it returns under
 * "picture_result".
 */
package com.calnorio.pen.result

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.wildma.pictureselector.PictureBean
import com.wildma.pictureselector.PictureSelectActivity

/**
 * input is ignored, and every launch sends the same fixed extras.
 */
class PictureSelectContract : ActivityResultContract<String, PictureBean>() {
    override fun createIntent(context: Context, input: String?): Intent {
        return Intent(context, PictureSelectActivity::class.java).apply {
            // Crop is disabled, so the 200×200 size and 1:1 ratio extras below may have no effect.
            putExtra("enable_crop", false)
            // Extras are looked up by exact key, so the mixed casing of these keys must match what
            // PictureSelectActivity reads.
            putExtra("crop_width", 200)//裁剪宽度
            putExtra("crop_Height", 200)//裁剪高度
            putExtra("ratio_Width", 1)//裁剪比例宽
            putExtra("ratio_Height", 1)//裁剪比例高
        }
    }

    /**
     * Never returns null. A cancel or a missing "picture_result" gives a new empty PictureBean.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): PictureBean {
        // 处理结果并返回
        val result: PictureBean? = intent?.getParcelableExtra("picture_result")
        // An OK result without the extra and a non-OK result with one both yield the empty bean.
        return if (resultCode == Activity.RESULT_OK && result != null) {
            result
        } else {
            PictureBean()
        }
    }
}
