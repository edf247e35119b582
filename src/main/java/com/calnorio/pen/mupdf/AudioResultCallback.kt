/*
 * Takes the String result of an activity result launch as an audio file path, reads the clip's
 * length with a short-lived MediaPlayer, and centres an inflated voice bubble showing that length
 * in the activity's top_container_edit layout. A touch listener drags the bubble by applying
 * raw-coordinate deltas both to its current layout and to the LayoutParams it was added with. A
 * click listener plays the clip through the activity's shared VoicePlayer and shows the seconds as
 * they count, restoring the full length when play ends or fails. Each bubble is tagged with its
 * path and appended to the activity's audioViewList.
 */
package com.calnorio.pen.mupdf

import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback

import com.calnorio.pen.R
import com.calnorio.pen.audio.VoicePlayer
import com.calnorio.pen.utils.ScreenUtil

/**
 * 录制回调
 */
// 创建 ActivityResultCallback 并处理结果
internal class AudioResultCallback(private val activity: FieldCharacterShapeActivity) :
    ActivityResultCallback<String> {

    override fun onActivityResult(uri: String?) {


        // A null or empty result returns before any view is created.
        if (uri.isNullOrEmpty()) {//判空
            return
        }
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(uri)
        // prepare() is the blocking form, so the file is opened and read on the calling thread
        // before the duration can be taken.
        mediaPlayer.prepare()
        // Only the length is needed, so the player is released once it is read.
        val duration = mediaPlayer.duration
        mediaPlayer.release()


        // These params are given to addView and are also written by the drag listener, so they
        // always hold the bubble's latest position.
        val voiceParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,//控件宽度
            RelativeLayout.LayoutParams.WRAP_CONTENT//控件高度
        )

        // 创建一个自定义视图
        val voiceView =
            LayoutInflater.from(activity).inflate(R.layout.layout_voice_view, null)
        val tvTime = voiceView.findViewById<TextView>(R.id.voice_time_tv_left)
        // Duration is in milliseconds and integer division drops the remainder, so a 5400 ms clip
        // shows as 5''.
        tvTime.text = (duration / 1000).toString() + "''"//录制时间


        //获取容器居中位置
        val topContainerEdit =
            activity.findViewById<RelativeLayout>(R.id.top_container_edit)
        // Half the container's measured size minus a fixed dp offset puts the bubble near the
        // centre; an unmeasured container has size 0 and gives a negative margin.
        voiceParams.leftMargin = topContainerEdit.measuredWidth / 2 - ScreenUtil.dip2px(35f)
        voiceParams.topMargin = topContainerEdit.measuredHeight / 2 - ScreenUtil.dip2px(40f)

        // startX and startY hold the last raw screen position, and each move applies only the
        // change since then: a press at rawX 300 followed by a move to 310 shifts the bubble 10 px
        // right and stores 310.
        voiceView.setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0
            private var startY = 0
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        Log.e("打印操作：", "按下了")
                        startX = event.rawX.toInt()
                        startY = event.rawY.toInt()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // 计算移动距离
                        val endX = event.rawX.toInt()
                        val endY = event.rawY.toInt()
                        val disX = endX - startX
                        val disY = endY - startY

                        // 根据移动距离移动视图
                        Log.e("打印操作：", "\nX移动了" + disX + "\nY移动了" + disY)
                        val l = voiceView?.left
                        val t = voiceView?.top

                        val newLeft = l?.plus(disX)
                        val newTop = t?.plus(disY)

                        val newRight = newLeft?.plus(voiceView!!.width)
                        val newBottom = newTop?.plus(voiceView!!.height)
                        startX = endX
                        startY = endY

                        // Moves are applied only while the new top stays above 0 and below the
                        // screen height less 200 px; rejected moves still advance startX and
                        // startY.
                        if (newTop!! > 0 && newTop < ScreenUtil.getScreenHeight(activity) - 200) {
                            voiceView?.layout(
                                newLeft!!,
                                newTop,
                                newRight!!,
                                newBottom!!
                            )
                            // voiceParams is the object passed to addView, so updating it keeps
                            // the dragged left and top on the next layout pass.
                            voiceParams.leftMargin = newLeft!!
                            voiceParams.topMargin = newTop
                        }


                    }
                    MotionEvent.ACTION_UP -> Log.e("打印操作：", "抬起了")
                }
                // Returning false leaves the event to the view's own touch handling, which is what
                // still lets the click listener below fire on a tap.
                return false
            }
        })


// 将自定义视图添加到 RelativeLayout 中
        topContainerEdit.addView(voiceView, voiceParams)

        //点击事件播放语音
        voiceView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // mVoicePlayer must be set on the activity before the bubble is tapped, or this
                // throws.
                val voicePlayer: VoicePlayer = activity.mVoicePlayer!!

                voicePlayer.play(uri)
                voicePlayer.setOnMediaStateChangeListener(object :
                    VoicePlayer.OnMediaStateChange {
                    // The same bubble's label is updated with each second reported during play.
                    override fun onSecondsChange(second: Int) {
                        val tvTime =
                            voiceView.findViewById<TextView>(R.id.voice_time_tv_left)
                        tvTime.text = second.toString() + "''"

                    }

                    override fun onFinishPlay(player: MediaPlayer?) {
                        val tvTime =
                            voiceView.findViewById<TextView>(R.id.voice_time_tv_left)
                        // Once play finishes, the label goes back to the full length in whole
                        // seconds.
                        tvTime.text = (duration / 1000).toString() + "''"
                        player!!.release()

                    }

                    override fun onErrorPlay() {
                        val tvTime =
                            voiceView.findViewById<TextView>(R.id.voice_time_tv_left)
                        tvTime.text = (duration / 1000).toString() + "''"

                    }
                })
            }
        })

        // The tag keeps the recording path on the view itself, alongside its entry in the
        // activity's audioViewList.
        voiceView?.tag = uri
        activity.audioViewList.add(voiceView)
    }
}
