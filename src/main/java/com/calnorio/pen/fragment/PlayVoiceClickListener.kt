/*
 * Plays a recorded voice when clicked, using the fragment's shared player, and keeps the item's
 * left time label in step. The label shows a running seconds count during playback and returns to
 * the full clip length when playback ends or fails.
 */
package com.calnorio.pen.fragment

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import com.calnorio.pen.R
import com.calnorio.pen.audio.VoicePlayer

class PlayVoiceClickListener(
    private val callback: RecordingResultCallback,
    private val result: String,
    private val voiceView: View,
    private val md: MediaPlayer
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The fragment's mVoicePlayer must be set before any click, or the non-null assertion
        // throws.
        callback.fragment.mVoicePlayer!!.play(result)

        callback.fragment.mVoicePlayer!!.setOnMediaStateChangeListener(object :
            VoicePlayer.OnMediaStateChange {
            override fun onSecondsChange(seconds: Int) {
                voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
                    "$seconds" + "''"
            }

            override fun onFinishPlay(player: MediaPlayer?) {
                // The duration is in milliseconds and integer division truncates it, so 4500 ms
                // shows as 4''.
                voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
                    "${md.duration / 1000}''"
                player!!.release()
            }

            // Unlike onFinishPlay, this path does not release the player.
            override fun onErrorPlay() {
                voiceView.findViewById<TextView>(R.id.voice_time_tv_left).text =
                    "${md.duration / 1000}''"
            }
        })
    }
}
