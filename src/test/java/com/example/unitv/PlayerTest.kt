/*
 * Tests live TV. The channel list passes a stream id to PlayerActivity, which builds the stream
 * URL from the saved login, asks for a PIN on adult channels and, on a stall, moves to another
 * quality of the same channel. The player helper logs in, puts the fixed channel list straight
 * into ContentCache and starts PlayerActivity with a stream_id extra. Tests then read
 * currentStream and the media3 player state. Quality tags in the channel names let detection and
 * switching be checked.
 */
package com.example.unitv

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import app.ui.StallRecovery
import app.ui.StreamQuality
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Live channels and the player. */
class PlayerTest : AppTest() {
    /**
     * Four qualities of Canal Um, a lone Canal Dois, and Canal Adulto, the only one whose third
     * value is "1" and the one the PIN test uses.
     */
    private val channels = listOf(
        LiveStream("Canal Um SD", 101, "0"), LiveStream("Canal Um HD", 102, "0"), LiveStream("Canal Um FHD", 103, "0"),
        LiveStream("Canal Um HEVC", 104, "0"), LiveStream("Canal Dois", 105, "0"), LiveStream("Canal Adulto", 106, "1")
    )

    private fun player(streamId: Int): PlayerActivity {
        login()
        // This is set in memory after login(), so the activity finds the channels without fetching
        // lists.
        ContentCache.liveStreams = channels
        val intent = Intent(app, PlayerActivity::class.java).putExtra("stream_id", streamId)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun theChannelListOpensThePlayerForTheClickedChannel() {
        AppDataUtils.saveLiveStreams(app, channels)
        val activity = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(android.R.id.list)
        // The list fills from the saved channels without blocking setup, so the test waits until
        // all six are there.
        waitUntil("the channels") { list.adapter?.count == 6 }
        assertEquals("Canal Dois", list.adapter.getItem(4))
        list.performItemClick(null, 4, 4)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component?.className)
        assertEquals(105, started.getIntExtra("stream_id", 0))
    }

    @Test
    fun theStreamUrlIsBuiltFromTheSavedLogin() {
        val activity = player(105)
        assertEquals(105, activity.currentStream?.streamId)
        // With user demo and password demo123, channel 105 plays from the server URL followed by
        // live/demo/demo123/105.ts.
        assertEquals("${server.url}live/demo/demo123/105.ts", activity.player.currentMediaItem?.localConfiguration?.uri.toString())
    }

    @Test
    fun anAdultChannelAsksForThePin() {
        // Types the PIN into the dialog's edit field, confirms, and idles the main looper so the
        // check and any toast run before the asserts.
        fun answer(pin: String) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(android.R.id.edit)!!.setText(pin)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val wrong = player(106)
        // A wrong PIN leaves no current stream, even though the player stays set to play when
        // ready.
        answer("1234")
        assertEquals("PIN incorreto. Acesso negado.", ShadowToast.getTextOfLatestToast())
        assertNull(wrong.currentStream)
        assertTrue(wrong.player.playWhenReady)

        val right = player(106)
        answer("0000")
        assertEquals(106, right.currentStream?.streamId)
    }

    @Test
    fun aStallSwitchesToTheNextQualityOrKeepsTheChannel() {
        val activity = player(101)
        // Idling for the stall threshold triggers the stall check. From Canal Um SD (101) the
        // player moves to the next quality, Canal Um HD (102), and says so in a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.stallThresholdMs))
        assertEquals(102, activity.currentStream?.streamId)
        assertEquals("Sinal travou. Trocando para: Canal Um HD", ShadowToast.getTextOfLatestToast())

        val single = player(105)
        // Canal Dois has no other quality, so the stall keeps 105.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(single.stallThresholdMs))
        assertEquals(105, single.currentStream?.streamId)

        // After a player error, recovery prepares the player and plays again.
        single.player.stop()
        single.player.pause()
        // After stop and pause the player is idle and not playing. BUFFERING with playWhenReady
        // true therefore shows that StallRecovery prepared the player and started it again.
        StallRecovery(single, 1).run()
        assertEquals(Player.STATE_BUFFERING, single.player.playbackState)
        assertTrue(single.player.playWhenReady)
    }

    @Test
    fun theQualityIsReadFromTheChannelName() {
        assertEquals(StreamQuality.SD, PlayerActivity.detectQuality("Canal Um"))
        assertEquals(StreamQuality.HD, PlayerActivity.detectQuality("Canal Um HD"))
        assertEquals(StreamQuality.FHD, PlayerActivity.detectQuality("Canal Um [FHD]"))
        assertEquals(StreamQuality.HEVC, PlayerActivity.detectQuality("canal um hevc"))
        // HD inside the word HDTV is not taken as a tag, so this name falls back to SD. Lower-case
        // hevc and a bracketed FHD above both count.
        assertEquals(StreamQuality.SD, PlayerActivity.detectQuality("HDTV Notícias"))
    }
}
