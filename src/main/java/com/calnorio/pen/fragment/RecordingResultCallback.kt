/*
 * Builds a voice bubble for each recording path that comes back. A throwaway MediaPlayer reads the
 * clip's duration for the label, then the bubble gets centred margins, a drag listener and a play
 * listener. It is added to play_layout and appended to the fragment's audioViewList with the path
 * as its tag.
 */
package com.calnorio.pen.fragment

import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import com.calnorio.pen.R
import com.calnorio.pen.utils.ScreenUtil

/**
 * Turns a returned recording path into a draggable voice bubble in play_layout, centred on
 * top_container, and records it in audioViewList so it is saved with the note.
 */
class RecordingResultCallback(val fragment: FieldCharacterShapeFragment) : ActivityResultCallback<String> {
    override fun onActivityResult(result: String?) {
        // A cancelled or empty result adds nothing.
        if (result.isNullOrEmpty()) return
        // Here md serves to read the duration and is released once the label is set.
        var md = MediaPlayer()
        md.setDataSource(result)
        // prepare() is synchronous, so the duration is known before the label is set. Integer
        // division truncates: 5400 ms shows 5''.
        md.prepare()
        // The size wraps the content; the position comes only from the margins set below.
        val voiceItemLayoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        // Inflated with no parent, so the view's layout params come from voiceItemLayoutParams
        // when it is added.
        val voiceView: View =
            LayoutInflater.from(fragment.requireContext()).inflate(R.layout.layout_voice_view, null)
        voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
            "${md.duration / 1000}''"
        md.release()
        // Centres the bubble. For a 1080 px wide container the left margin is 540 px minus 35 dp
        // converted to pixels. The top margin does the same with 40 dp.
        voiceItemLayoutParams.leftMargin =
            (fragment.requireView()
                .findViewById<RelativeLayout>(R.id.top_container)).measuredWidth / 2 - ScreenUtil.dip2px(
                35f
            )
        // Both margins use top_container's measured size, which is 0 until it has been laid out.
        voiceItemLayoutParams.topMargin =
            (fragment.requireView()
                .findViewById<RelativeLayout>(R.id.top_container)).measuredHeight / 2 - ScreenUtil.dip2px(
                40f
            )
        // The drag listener receives the same LayoutParams object that is passed to addView below.
        voiceView.setOnTouchListener(
            VoiceBubbleDragListener(
                this,
                voiceView,
                voiceItemLayoutParams
            )
        )
        (fragment.requireView()
            .findViewById<RelativeLayout>(R.id.play_layout)).addView(
            voiceView,
            voiceItemLayoutParams
        )
        voiceView.setOnClickListener(
            PlayVoiceClickListener(
                this,
                result,
                voiceView,
                md
            )
        )
        // The tag holds the file path, which saving reads back as the audio item's source.
        voiceView.tag = result
        // The list keeps recording order, and TwoInputSureListener reads each bubble's tag and
        // bounds from it.
        fragment.audioViewList.add(voiceView)
    }
}
