/*
 * Plays one recording at a time. play releases any current player, prepares a new one
 * asynchronously and starts it when it is ready. From then on, tick reports elapsed seconds once a
 * second on the main looper. Completion and errors both stop the ticks, and each clears the player
 * field only if it still holds that same player.
 */
package com.calnorio.pen.audio

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

/**
 * 录音播放：每秒回报已播放的秒数，结束或出错时通知。结束后的 MediaPlayer 交给监听者释放。
 */
class VoicePlayer {
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var listener: OnMediaStateChange? = null
    private var seconds = 0

    private val tick = object : Runnable {
        override fun run() {
            val mp = player ?: return
            seconds++
            if (mp.duration in 1..seconds * 1000) return
            listener?.onSecondsChange(seconds)
            handler.postDelayed(this, 1000)
        }
    }

    fun play(path: String) {
        stop()
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setDataSource(path)
            mp.setOnPreparedListener {
                it.start()
                seconds = 0
                handler.postDelayed(tick, 1000)
            }
            mp.setOnCompletionListener {
                handler.removeCallbacks(tick)
                if (player === it) player = null
                listener?.onFinishPlay(it)
            }
            mp.setOnErrorListener { p, _, _ ->
                fail(p)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            mp.prepareAsync()
        } catch (e: Exception) {
            // The failure is posted, so onErrorPlay reaches the listener on the main looper rather
            // than inside play.
            handler.post { fail(mp) }
        }
    }

    fun setOnMediaStateChangeListener(listener: OnMediaStateChange?) {
        this.listener = listener
    }

    private fun fail(mp: MediaPlayer) {
        handler.removeCallbacks(tick)
        if (player === mp) player = null
        mp.release()
        listener?.onErrorPlay()
    }

    private fun stop() {
        handler.removeCallbacks(tick)
        player?.let {
            try {
                it.stop()
            } catch (e: IllegalStateException) {
                // not started yet
            }
            it.release()
        }
        player = null
    }

    interface OnMediaStateChange {
        fun onSecondsChange(seconds: Int)
        fun onFinishPlay(player: MediaPlayer?)
        fun onErrorPlay()
    }
}
