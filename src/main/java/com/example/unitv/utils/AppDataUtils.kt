/*
 * Each kind of session data maps to one fixed file name, written whole on save and read back whole
 * on load. ContentCache.refresh reads these files into memory. Because a failed read returns null,
 * callers can fall back to what they already hold.
 */
package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.AppInfoModel
import com.example.unitv.models.Category
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/** Saves the session's data as Gson files in filesDir and reads them back; a missing or broken file reads as null. */
object AppDataUtils {
    private val gson = Gson()

    /**
     * Replaces the file's whole content; a write failure is not caught here and reaches the
     * caller.
     */
    private fun save(context: Context, name: String, value: Any) = File(context.filesDir, name).writeText(gson.toJson(value))

    /**
     * Reified, so the TypeToken carries the full type, such as List<VodStream>, and Gson builds
     * the model objects rather than generic maps.
     */
    private inline fun <reified T> load(context: Context, name: String): T? = try {
        gson.fromJson<T>(File(context.filesDir, name).readText(), object : TypeToken<T>() {}.type)
    } catch (_: Exception) {
        // A missing file and malformed JSON both end here, so the caller can't tell them apart.
        null
    }

    /**
     * Each pair below shares one file name, so a save and its load always meet the same file.
     */
    fun saveUserInfo(context: Context, userInfo: UserInfo) = save(context, "user_info.json", userInfo)
    fun loadUserInfo(context: Context): UserInfo? = load(context, "user_info.json")

    fun saveLiveCategories(context: Context, list: List<Category>) = save(context, "live_categories.json", list)
    fun loadLiveCategories(context: Context): List<Category>? = load(context, "live_categories.json")

    fun saveLiveStreams(context: Context, list: List<LiveStream>) = save(context, "live_streams.json", list)
    fun loadLiveStreams(context: Context): List<LiveStream>? = load(context, "live_streams.json")

    fun saveVodCategories(context: Context, list: List<Category>) = save(context, "vod_categories.json", list)
    fun loadVodCategories(context: Context): List<Category>? = load(context, "vod_categories.json")

    fun saveVodStreams(context: Context, list: List<VodStream>) = save(context, "vod_streams.json", list)
    fun loadVodStreams(context: Context): List<VodStream>? = load(context, "vod_streams.json")

    fun saveSeriesCategories(context: Context, list: List<SeriesCategory>) = save(context, "series_categories.json", list)
    fun loadSeriesCategories(context: Context): List<SeriesCategory>? = load(context, "series_categories.json")

    fun saveSeries(context: Context, list: List<Series>) = save(context, "series.json", list)
    fun loadSeries(context: Context): List<Series>? = load(context, "series.json")

    /**
     * Saved as a JSON object with the keys baseUrl and username.
     */
    fun saveSession(context: Context, baseUrl: String, username: String) =
        save(context, "session.json", mapOf("baseUrl" to baseUrl, "username" to username))

    fun saveAppInfo(context: Context, info: AppInfoModel) = save(context, "app_info.json", info)
    fun loadAppInfo(context: Context): AppInfoModel? = load(context, "app_info.json")
}
