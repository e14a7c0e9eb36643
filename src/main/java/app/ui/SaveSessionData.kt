/*
 * Persists the user info and every catalog list, then publishes them in memory. Storage goes
 * through AppDataUtils, with the base URL and username saved as the session. Then ContentCache
 * receives each value, and last the activity's VOD and series lists are set.
 */
package app.ui

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Category
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache

    suspend fun MainActivity.saveSessionData(
        userInfo: UserInfo,
        liveCategories: List<Category>,
        liveStreams: List<LiveStream>,
        vodCategories: List<Category>,
        vodStreams: List<VodStream>,
        seriesCategories: List<SeriesCategory>,
        series: List<Series>,
        baseUrl: String,
        username: String
    ) {
        // Storage writes run before any in-memory assignment, so an exception from AppDataUtils
        // leaves ContentCache and the activity lists unchanged.
        AppDataUtils.saveUserInfo(this@saveSessionData, userInfo)
        AppDataUtils.saveLiveCategories(this@saveSessionData, liveCategories)
        AppDataUtils.saveLiveStreams(this@saveSessionData, liveStreams)
        AppDataUtils.saveVodCategories(this@saveSessionData, vodCategories)
        AppDataUtils.saveVodStreams(this@saveSessionData, vodStreams)
        AppDataUtils.saveSeriesCategories(this@saveSessionData, seriesCategories)
        AppDataUtils.saveSeries(this@saveSessionData, series)

        // Salvar sessão
        AppDataUtils.saveSession(this@saveSessionData, baseUrl, username)

        // Atualiza cache global
        ContentCache.userInfo = userInfo
        // Live categories and streams go only to storage and ContentCache; the activity receives
        // just the VOD and series lists.
        ContentCache.liveCategories = liveCategories
        ContentCache.liveStreams = liveStreams
        ContentCache.vodCategories = vodCategories
        ContentCache.vodStreams = vodStreams
        ContentCache.seriesCategories = seriesCategories
        ContentCache.series = series

        // The activity's rows are refreshed from the full VOD and series lists.
        this@saveSessionData.vodList = vodStreams
        this@saveSessionData.seriesList = series
    }
