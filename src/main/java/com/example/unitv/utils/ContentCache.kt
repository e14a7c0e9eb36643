/*
 * Keeps the session content as process-wide fields. They are filled from disk by refresh and from
 * the server through sync, and read by every screen.
 */
package com.example.unitv.utils

import android.content.Context
import app.ui.ContentLoader
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Category
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The session's content in memory, shared by every screen. */
object ContentCache {
    /**
     * Volatile because sync writes from an IO thread while screens read on the main thread; each
     * list is replaced whole.
     */
    @Volatile var userInfo: UserInfo? = null
    @Volatile var liveCategories: List<Category> = emptyList()
    @Volatile var liveStreams: List<LiveStream> = emptyList()
    @Volatile var vodCategories: List<Category> = emptyList()
    @Volatile var vodStreams: List<VodStream> = emptyList()
    @Volatile var seriesCategories: List<SeriesCategory> = emptyList()
    @Volatile var series: List<Series> = emptyList()

    /** Loads the saved data; a fast refresh keeps what memory already holds. */
    fun refresh(context: Context, fast: Boolean) {
        // A non-null user marks the cache as filled, so a fast refresh does no disk reads at all.
        if (fast && userInfo != null) return
        // Each field falls back to its current value, so a missing or broken file never empties
        // what memory holds.
        userInfo = AppDataUtils.loadUserInfo(context) ?: userInfo
        liveCategories = AppDataUtils.loadLiveCategories(context) ?: liveCategories
        liveStreams = AppDataUtils.loadLiveStreams(context) ?: liveStreams
        vodCategories = AppDataUtils.loadVodCategories(context) ?: vodCategories
        vodStreams = AppDataUtils.loadVodStreams(context) ?: vodStreams
        seriesCategories = AppDataUtils.loadSeriesCategories(context) ?: seriesCategories
        series = AppDataUtils.loadSeries(context) ?: series
    }

    /** Loads everything from the server again in the background. */
    fun sync(activity: MainActivity) {
        // A new scope that is not bound to any lifecycle: the call returns at once, and closing
        // the activity does not cancel the load.
        CoroutineScope(Dispatchers.IO).launch { ContentLoader(activity, false) }
    }
}
