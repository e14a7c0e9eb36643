package app.ui

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Series
import com.example.unitv.models.Stream
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppDataUtils
import com.example.unitv.utils.ContentCache

    suspend fun MainActivity.saveSessionData(
        userInfo: UserInfo,
        liveStreams: List<Stream>,
        vod: List<VodStream>,
        series: List<Series>,
        recentItems: List<VodStream>,
        favorites: List<VodStream>,
        continueWatching: List<VodStream>,
        baseUrl: String,
        username: String
    ) {
        // Everything is written to storage first, then to ContentCache, so both hold the same
        // lists.
        AppDataUtils.saveUserInfo(this@saveSessionData, userInfo)
        AppDataUtils.saveChannels(this@saveSessionData, liveStreams)
        AppDataUtils.saveMovies(this@saveSessionData, vod)
        AppDataUtils.saveSeriesList(this@saveSessionData, series)
        AppDataUtils.saveRecentItems(this@saveSessionData, recentItems)
        AppDataUtils.saveFavorites(this@saveSessionData, favorites)
        AppDataUtils.saveContinueWatching(this@saveSessionData, continueWatching)

        // Salvar sessão
        AppDataUtils.saveSession(this@saveSessionData, baseUrl, username)

        // Atualiza cache global
        ContentCache.userInfo = userInfo
        ContentCache.channels = liveStreams
        ContentCache.movies = vod
        ContentCache.seriesList = series
        ContentCache.recentItems = recentItems
        ContentCache.favorites = favorites
        ContentCache.continueWatching = continueWatching

        // The activity's vodList receives recentItems and its seriesList receives
        // continueWatching, not the full vod and series lists.
        this@saveSessionData.vodList = recentItems
        this@saveSessionData.seriesList = continueWatching
    }
