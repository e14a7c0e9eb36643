/*
 * Drives the home screen against ContentServer across several themes. It checks what reaches
 * ContentCache and the files, and how rows pick and order their items. It also checks how the
 * details panel, ratings and timestamps are shown. The assertions lean on toasts and the server's
 * request log to know when background work has finished.
 */
package com.example.unitv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.StreamComparator
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.VodActivity
import com.example.unitv.models.Series
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Content loading and home rows, with the date and rating rules they rest on. */
class ContentTest : AppTest() {
    /**
     * A VodStream gives its streamId and anything else is cast to Series, so any other type
     * throws.
     */
    private fun ids(items: List<Any>) = items.map { (it as? VodStream)?.streamId ?: (it as Series).seriesId }

    private fun laidOut(rv: RecyclerView, position: Int): View {
        // A RecyclerView only builds holders after layout, so this waits for the looper to run
        // that layout.
        waitUntil("row item $position") { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aGoodLoginLoadsSavesAndCachesEverything() {
        login()
        home()
        // The toast marks the end of the background load.
        waitForToast("Lista atualizada!")
        assertEquals("demo", ContentCache.userInfo?.username)
        // Expected counts from the server's data, in order: live categories, live streams, VOD
        // categories, VODs, series categories, series.
        assertEquals(listOf(2, 6, 2, 5, 1, 3), listOf(ContentCache.liveCategories.size, ContentCache.liveStreams.size,
            ContentCache.vodCategories.size, ContentCache.vodStreams.size, ContentCache.seriesCategories.size, ContentCache.series.size))
        assertEquals("demo", AppDataUtils.loadUserInfo(app)?.username)
        // Data class equality, so the files round-trip to the same values.
        assertEquals(ContentCache.vodStreams, AppDataUtils.loadVodStreams(app))
        assertEquals(ContentCache.series, AppDataUtils.loadSeries(app))
        assertEquals(ContentCache.liveStreams, AppDataUtils.loadLiveStreams(app))

        // A later start with nothing in memory fills the rows from disk at once.
        clearCache()
        // Theme 3 builds the VOD row, filled here from the saved files alone.
        val again = home(3)
        assertEquals(listOf(201, 202, 203, 204), ids(again.vodRowAdapter!!.items))
        assertEquals("demo", ContentCache.userInfo?.username)
    }

    @Test
    fun aMissingLoginOrADownServerIsToldAndARefusedOrBlockedLoginSavesNothing() {
        home()
        waitForToast("Dados de login não encontrados.")

        // Port 0 yields a free port that is closed at once, so nothing listens there.
        login(url = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        home()
        waitForToast("Erro de conexão.")

        login(password = "errada")
        home()
        waitUntil("the refused login") { server.requests.any { "password=errada" in it } }
        // Gives any follow-up request time to arrive before the count.
        Thread.sleep(300)
        assertEquals(1, server.requests.size)
        assertNull(AppDataUtils.loadUserInfo(app))
        assertTrue(ContentCache.vodStreams.isEmpty())

        // A blocked account after a good load: only the login is asked and the saved data stays.
        login()
        home()
        waitForToast("Lista atualizada!")
        // A snapshot of every saved file, name to text, to compare after the blocked login.
        val saved = app.filesDir.listFiles()!!.associate { it.name to it.readText() }
        login("bloqueado", "bloq123")
        home()
        waitUntil("the blocked login") { server.requests.any { "username=bloqueado" in it } }
        Thread.sleep(300)
        // distinct allows repeats, but only the user request may appear for the blocked account.
        assertEquals(listOf("username=bloqueado&password=bloq123"), server.requests.filter { "bloqueado" in it }.distinct())
        assertEquals(saved, app.filesDir.listFiles()!!.associate { it.name to it.readText() })
    }

    @Test
    fun theMobileRowsShowRecentItemsAndTheDetailsPanel() {
        login()
        val main = home(3)
        waitForToast("Lista atualizada!")
        assertEquals(listOf(201, 202, 203, 204), ids(main.vodRowAdapter!!.items))
        assertEquals(listOf(301, 302), ids(main.seriesRowAdapter!!.items))
        val v3 = main.layoutV3Binding!!
        val newest = ContentCache.vodStreams.first { it.streamId == 201 }
        // Same pattern and locale as the app, with the seconds text multiplied by 1000.
        val added = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(newest.added!!.toLong() * 1000))
        assertEquals("Filme Novo", v3.titleText.text)
        assertEquals("★ 8.1   •   Adicionado: $added", v3.metaText.text)
        waitUntil("the synopsis") { v3.synopsisText.text == "Um filme novo, com sinopse vinda do servidor." }

        // Focus on another VOD fills the panel through the selection; a "null" rating is left out.
        val second = laidOut(v3.vodRowList, 1).findViewById<ImageView>(R.id.icon)
        // Calls the focus listener directly, as a focus move would.
        second.onFocusChangeListener.onFocusChange(second, true)
        assertEquals("Filme da Semana", v3.titleText.text)
        assertTrue(v3.metaText.text.startsWith("Adicionado: "))
        // Back on the first, the synopsis comes from the cache: the server was asked once.
        val first = laidOut(v3.vodRowList, 0).findViewById<ImageView>(R.id.icon)
        first.onFocusChangeListener.onFocusChange(first, true)
        assertEquals("Um filme novo, com sinopse vinda do servidor.", v3.synopsisText.text)
        // One request for this VOD's info across both focus passes.
        assertEquals(1, server.requests.count { "vod_id=201" in it })
    }

    @Test
    fun theTvTopRowRanksTheLastThirtyDays() {
        login()
        val main = home(2)
        waitForToast("Lista atualizada!")
        val row = main.layoutV2Binding!!.topRowList
        // The expected ranking of the server's VODs within the last thirty days.
        assertEquals(listOf(201, 202, 203), ids(main.streamGridAdapter!!.items))
        val first = laidOut(row, 0)
        // The first card carries the number-one badge, checked through its drawable resource.
        assertEquals(R.drawable.number_1, shadowOf(first.findViewById<ImageView>(R.id.number_icon).drawable).createdFromResId)
        assertEquals("★ 8.1", first.findViewById<TextView>(R.id.ratingText).text)
        val second = laidOut(row, 1)
        assertEquals(View.GONE, second.findViewById<View>(R.id.ratingText).visibility)
        val icon = second.findViewById<ImageView>(R.id.itemStreamIcon)
        // The second card's icon ends on the broken-image drawable.
        assertEquals(R.drawable.baseline_broken_image_24, shadowOf(icon.drawable).createdFromResId)
        assertOpens(main, icon, VodActivity::class.java)
    }

    @Test
    fun rowsKeepTheNewestWithinTheirLimits() {
        val now = System.currentTimeMillis()
        // Half the dates in seconds, half in milliseconds, all within the last 30 days.
        ContentCache.vodStreams = (1..100).map { i ->
            val ms = now - i * 3_600_000L
            VodStream(i, "VOD $i", "", "7", if (i % 2 == 0) (ms / 1000).toString() else ms.toString())
        }.shuffled()
        // A non-null user also makes a fast ContentCache.refresh keep these lists rather than read
        // disk.
        ContentCache.userInfo = UserInfo("demo", "Active", null)
        // The mobile row keeps the 80 newest and the TV grid the 10 newest. VOD 1, one hour old,
        // leads both, and a seconds value such as VOD 2's must be scaled to sit after it.
        assertEquals((1..80).toList(), ids(home(3).vodRowAdapter!!.items))
        assertEquals((1..10).toList(), ids(home(2).streamGridAdapter!!.items))
    }

    @Test
    fun timestampsAreReadInSecondsOrMillisecondsAndTheComparatorAgrees() {
        // Padded seconds are trimmed and scaled by 1000, thirteen digits stay as milliseconds, and
        // non-numeric text gives 0.
        assertEquals(1_700_000_000_000L, MainActivity.parseTimestamp(" 1700000000 "))
        assertEquals(1_700_000_000_123L, MainActivity.parseTimestamp("1700000000123"))
        assertEquals(0L, MainActivity.parseTimestamp("ontem"))
        val released = Series(1, "A", "", null, "0", "2024-05-01")
        // A yyyy-MM-dd text is read as midnight in the default time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse("2024-05-01")!!.time, MainActivity.parseSeriesTimestamp(released))
        // The text null in the last field and a null in the fifth together give 0.
        assertEquals(0L, MainActivity.parseSeriesTimestamp(Series(2, "B", "", null, null, "null")))
        // With no date text, the seconds value is used and scaled.
        assertEquals(1_700_000_000_000L, MainActivity.parseSeriesTimestamp(Series(3, "C", "", null, "1700000000", null)))

        val main = home()
        val series = listOf(released, Series(3, "C", "", null, "1700000000", null), Series(2, "B", "", null, null, "null"))
        // Mode 0 sorts series newest first, with the one that parses to 0 last.
        assertEquals(listOf(1, 3, 2), series.sortedWith(StreamComparator(main, 0)).map { it.seriesId })
        val vods = listOf(VodStream(1, "a", "", null, "1600000000"), VodStream(2, "b", "", null, "1700000000000"))
        // Mode 1 sorts VODs newest first across units: 1600000000 seconds is 1600000000000 ms,
        // below 1700000000000.
        assertEquals(listOf(2, 1), vods.sortedWith(StreamComparator(main, 1)).map { it.streamId })
    }
}
