/*
 * Shows one stroke-data record in two character views: the first animates its strokes and the
 * second shows median paths. Records come from FontStrokeUtil, and bean holds the current one. The
 * up and down buttons replace bean before showChinese redraws both views. When the page becomes
 * visible and MyApplication.isChinese() is below 3, a dialog either opens the settings screen or,
 * on cancel, posts an empty value on the "chinese" key.
 */
package com.calnorio.pen.fragment

import android.content.Intent
import android.view.View
import android.widget.Button

import com.calnorio.pen.MyApplication
import com.calnorio.pen.R
import com.calnorio.pen.base.BaseFragment
import com.calnorio.pen.bean.FontStrokeDataBean
import com.calnorio.pen.dialog.ChineseDialog
import com.calnorio.pen.helper.DialogHelper
import com.calnorio.pen.livedata.LiveDataBus
import com.calnorio.pen.ui.SettingActivity
import com.calnorio.pen.utils.FontStrokeUtil
import com.calnorio.pen.view.ChineseCharacterView

class ChineseFragment : BaseFragment() {
    /**
     * Assigned in initView before the first showChinese call, and reading it earlier throws.
     */
    private lateinit var bean: FontStrokeDataBean
    override fun getLayoutId(): Int {
        return R.layout.fragment_chinese
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The value is converted with toInt(), so any result below 3 shows the prompt and 3 or
            // more skips it.
            if (MyApplication.isChinese().toInt() < 3) {
                DialogHelper.showChineseDialog(requireActivity(), false, "设置--打开 \"字帖7天使用权\"", object : ChineseDialog.OnConfirmListener {
                    override fun onCancel() {
                        LiveDataBus.get().with("chinese").setValue("")
                    }

                    override fun onConfirm() {
                        startActivity(Intent(requireActivity(), SettingActivity::class.java))
                    }
                })
            }
        }
    }

    override fun initView(view: View) {
        bean = FontStrokeUtil.getInstance().query(false, "")
        showChinese()
        findViewById<Button>(R.id.bt_up)!!.setOnClickListener {
            // Passes the current font so the query starts from it, while the down button queries
            // with false and an empty string, the same as the first load.
            bean = FontStrokeUtil.getInstance().query(true, bean.font)
            showChinese()
        }
        findViewById<Button>(R.id.bt_down)!!.setOnClickListener {
            bean = FontStrokeUtil.getInstance().query(false, "")
            showChinese()
        }
    }

    private fun showChinese() {
        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView1)!!.setStrokeInfo(bean.strokes)
                .setMedianPaths(bean.medians)
        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView1)!!.isAutoDraw = true
        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView1)!!.redraw(true)

        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView2)!!.setStrokeInfo(bean.strokes)
                .setMedianPaths(bean.medians)
        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView2)!!.isShowMedian = true
        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView2)!!.redraw(true)
        findViewById<ChineseCharacterView>(R.id.mChineseCharacterView2)!!.isShowMedianToast = false
    }
}
