/*
 * Checks VoicePlayer against Robolectric's ShadowMediaPlayer, recording listener callbacks in
 * order in events. A clip registered as 3000 ms plays, reports a tick for each elapsed second and
 * then finishes. A path with no registered media produces only an error callback.
 */
package com.calnorio.pen.core

import android.media.MediaPlayer
import android.os.Looper
import com.calnorio.pen.audio.VoicePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** J10: voice playback ticks each second, then finishes; an unknown file reports an error. */
@RunWith(RobolectricTestRunner::class)
class VoicePlayerTest {
    private val events = ArrayList<String>()
    private val listener = object : VoicePlayer.OnMediaStateChange {
        override fun onSecondsChange(seconds: Int) { events.add("s$seconds") }
        override fun onFinishPlay(player: MediaPlayer?) { events.add(if (player != null) "finish" else "finish-null") }
        override fun onErrorPlay() { events.add("error") }
    }

    @Test
    fun playsTicksAndFinishes() {
        // MediaInfo(3000, 0) registers a 3 s clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/a.mp3"), ShadowMediaPlayer.MediaInfo(3000, 0))
        val player = VoicePlayer()
        player.play("/a.mp3")
        // The listener is attached after play, but callbacks run only when the looper is idled
        // below, so none are missed.
        player.setOnMediaStateChangeListener(listener)
        // 3.5 s of looper time covers the whole 3 s clip, and the expected sequence is two ticks
        // followed by completion with a non-null player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals(listOf("s1", "s2", "finish"), events)
    }

    @Test
    fun unknownFileReportsAnError() {
        val player = VoicePlayer()
        player.play("/missing.mp3")
        player.setOnMediaStateChangeListener(listener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // The events list is passed as the failure message, so a wrong sequence is shown in full.
        assertTrue(events.toString(), events == listOf("error"))
    }
}
