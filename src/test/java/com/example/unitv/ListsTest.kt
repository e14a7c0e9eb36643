/*
 * Binds single rows of the list adapters outside any activity, and checks what each view holder
 * shows and which callbacks fire; it also checks the StarActivity entry. The bind helper makes a
 * holder with the plain createViewHolder and bindViewHolder calls on a throwaway FrameLayout, so
 * no layout manager or scrolling is involved. Resume and continue positions are written to
 * SharedPreferences before binding, where the adapters pick them up. The clicked and focused lists
 * collect whatever the listeners receive, so tests can assert the exact items and their order.
 */
package com.example.unitv

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ChannelClickListener
import app.ui.MediaAdapter
import app.ui.SeriesViewHolder
import app.ui.VodSeriesAdapter
import app.ui.VodViewHolder
import com.example.unitv.activities.StarActivity
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import r2.EpisodeViewHolder
import java.time.Duration
import r2.SeriesViewHolder as SeriesCardHolder

/** List adapters and the Star entry. */
class ListsTest : AppTest() {
    /**
     * JUnit makes a new test instance for each test method, so these lists start empty in every
     * test.
     */
    private val clicked = mutableListOf<Any?>()
    private val focused = mutableListOf<Any?>()
    private val onClick = object : ChannelClickListener { override fun invoke(item: Any?) { clicked += item } }
    private val onFocus = object : ChannelClickListener { override fun invoke(item: Any?) { focused += item } }

    @Suppress("UNCHECKED_CAST")
    private fun <T : RecyclerView.ViewHolder> bind(adapter: RecyclerView.Adapter<*>, position: Int): T {
        // The cast lets the holder calls be made on an adapter of unknown holder type. T must
        // match the holder the adapter creates for view type 0, or a ClassCastException follows
        // where the result is used.
        val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return a.createViewHolder(FrameLayout(app), 0).also { a.bindViewHolder(it, position) } as T
    }

    /**
     * Robolectric records the resource id a drawable was created from, which the tests compare
     * with R.drawable ids.
     */
    private fun imageOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun episodesShowTitlePlotAndTheResumeBar() {
        // Episode 11 is at 300,000 of 1,200,000 ms, a quarter, and its bar reads 250, so this bar
        // runs 0 to 1000. Episode 12 is at 1,150,000 ms, about 96 percent, and its bar is hidden
        // as watched.
        app.getSharedPreferences("series_resume", 0).edit()
            .putLong("ep_11", 300_000).putLong("dur_ep_11", 1_200_000)
            .putLong("ep_12", 1_150_000).putLong("dur_ep_12", 1_200_000).commit()
        // The first episode has no info, which gives the placeholder plot and the broken-image
        // cover.
        val episodes = listOf(Episode("11", 1, "Piloto", null), Episode("12", 2, "Final", Episode.Info("Tudo acaba.", null)))
        val adapter = MediaAdapter(episodes, { e: Episode -> clicked += e }, 2)
        val first = bind<EpisodeViewHolder>(adapter, 0)
        assertEquals("E1: Piloto", first.titleView.text)
        assertEquals("Sinopse não disponível.", first.plotView.text)
        assertEquals(R.drawable.baseline_broken_image_24, imageOf(first.coverView))
        assertEquals(View.VISIBLE, first.progressView.visibility)
        assertEquals(250, first.progressView.progress)
        val watched = bind<EpisodeViewHolder>(adapter, 1)
        assertEquals("Tudo acaba.", watched.plotView.text)
        assertEquals(View.GONE, watched.progressView.visibility)
        watched.itemView.performClick()
        assertEquals(episodes[1], clicked.single())
    }

    @Test
    fun seriesCardsShowTheContinueBarFromSavedProgress() {
        // Series 301 is at 450,000 of 1,800,000 ms, a quarter, and its bar reads 25, so the card
        // bar runs 0 to 100. The entry for 302 is not valid JSON and must only leave its bar
        // hidden.
        app.getSharedPreferences("series_continue", 0).edit()
            .putString("s_301", """{"seriesId":"301","episodeId":"9","positionMs":450000,"durationMs":1800000}""")
            .putString("s_302", "{não é json").commit()
        val series = listOf(Series(301, "Série Nova", "", "9.0", null, null), Series(302, "Outra", "", null, null, null))
        val adapter = MediaAdapter { s: Series -> clicked += s }
        adapter.updateItems(series)
        val first = bind<SeriesCardHolder>(adapter, 0)
        assertEquals("Série Nova", first.nameView.text)
        assertEquals(View.VISIBLE, first.progressView.visibility)
        assertEquals(25, first.progressView.progress)
        assertEquals(View.GONE, bind<SeriesCardHolder>(adapter, 1).progressView.visibility)
        first.itemView.performClick()
        assertEquals(series[0], clicked.single())
        // Focus that leaves within the 600 ms glow leaves the card dark.
        val card = first.itemView as CardView
        card.onFocusChangeListener.onFocusChange(card, true)
        card.onFocusChangeListener.onFocusChange(card, false)
        // Idling 700 ms runs past the 600 ms glow, so any delayed colour change has run before the
        // colour is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // The ARGB literal is a Long in Kotlin, so toInt is needed to compare it with the colour
        // int.
        assertEquals(0xFF111111.toInt(), card.cardBackgroundColor.defaultColor)
    }

    @Test
    fun vodAndSeriesRowsBindAndPassClicksFocusAndDpadCentre() {
        val vods = VodSeriesAdapter(onClick, onFocus).apply { items = listOf(VodStream(201, "Filme", "", "7.5", null)) }
        val vod = bind<VodViewHolder>(vods, 0)
        // A VOD rating is shown with a star prefix.
        assertEquals("★ 7.5", vod.ratingView!!.text)
        assertEquals(R.drawable.poster, imageOf(vod.iconView))
        vod.iconView.onFocusChangeListener.onFocusChange(vod.iconView, true)
        // Focus reaches onFocus once. Both the D-pad centre key and the click reach onClick, so
        // clicked holds the same item twice.
        vod.iconView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        vod.iconView.performClick()
        assertEquals(listOf(vods.items[0], vods.items[0]), clicked)
        assertEquals(vods.items, focused)

        // The cover and rating are the literal text "null". The card then hides the rating and
        // falls back to the poster drawable, as for a missing value.
        val series = VodSeriesAdapter(onClick, onFocus, 0).apply { items = listOf(Series(301, "Série", "null", "null", null, null)) }
        val card = bind<SeriesViewHolder>(series, 0)
        assertEquals(View.GONE, card.ratingView!!.visibility)
        assertEquals(R.drawable.poster, imageOf(card.iconView))
        // ENTER on a series icon counts as a click, like DPAD_CENTER above.
        card.iconView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(series.items[0], clicked.last())
    }

    @Test
    fun theStarEntryOpensTheWebAddressWhenTheAppIsMissing() {
        // Robolectric installs no other apps, so StarActivity opens a VIEW intent for the star_url
        // string and finishes.
        val star = Robolectric.buildActivity(StarActivity::class.java).setup().get()
        val opened = shadowOf(star).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(star.getString(R.string.star_url), opened.dataString)
        assertTrue(star.isFinishing)
    }
}
