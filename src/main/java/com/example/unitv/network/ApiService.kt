/*
 * Declares the Retrofit calls to the content server's player_api.php. Every call carries the
 * username and password as query parameters, and every call except getUserInfo adds a fixed
 * action. The calls are suspend functions, so they run inside a coroutine. Most return a Response,
 * so callers can check the status before reading the body.
 */
package com.example.unitv.network

import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.Category
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** The content server's player API. */
interface ApiService {
    /**
     * With no action, the server answers with the account itself; the raw body is left for the
     * caller to parse, since no model type is bound to it.
     */
    @GET("player_api.php")
    suspend fun getUserInfo(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String): Response<List<Category>>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(@Query("username") username: String, @Query("password") password: String): Response<List<LiveStream>>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String): Response<List<Category>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(@Query("username") username: String, @Query("password") password: String): Response<List<VodStream>>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String): Response<List<Category>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(@Query("username") username: String, @Query("password") password: String): Response<List<Series>>

    /**
     * Read loosely as a JsonObject; MainViewModel.fetchSynopsis takes info.plot from it, so a
     * missing field yields null rather than a parse error.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int
    ): Response<JsonObject>

    /** The app info (server URLs, theme id, version), from its own address. */
    @GET
    suspend fun getAppInfo(@Url url: String): AppInfoModel
}
