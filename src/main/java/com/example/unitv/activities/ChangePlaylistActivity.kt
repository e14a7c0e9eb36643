/*
 * Shows the saved server list at once, then fetches the app info on the IO dispatcher and passes
 * the result to AppInfoCallback. lastKey, lastModel and prefPanel are internal so the app.ui
 * callbacks can reach them.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.ui.AppInfoCallback
import app.ui.ChangePlaylistClickListener
import app.ui.applyUrlTask
import app.ui.showLoadingTask
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppDataUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the server URLs of the app info (from the app-info address, a setting) and applies the one
 * chosen; its buttons reload the list (0), go to the login (1) or open the support chat (2).
 */
class ChangePlaylistActivity : AppCompatActivity() {
    internal var lastKey: String? = null
    internal var lastModel: AppInfoModel? = null
    internal val prefPanel = PrefPanel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_playlist)
        // The list order sets each button's option: btnReload gets 0, btnLogin 1 and btnSupport 2.
        listOf(R.id.btnReload, R.id.btnLogin, R.id.btnSupport).forEachIndexed { opt, id ->
            findViewById<View>(id).setOnClickListener(ChangePlaylistClickListener(this, opt))
        }
        // With saved info, the list and lastKey are ready before any network reply.
        lastModel = AppDataUtils.loadAppInfo(this)?.also {
            lastKey = keyOf(it)
            showUrls(it)
        }
        // The start-up fetch passes false, so no loading indicator appears for it.
        lifecycleScope.launch(Dispatchers.IO) { fetchPlaylist(false) }
    }

    /** Fetches the app info and hands it, or null, to AppInfoCallback; the loading shows when [show]. */
    suspend fun fetchPlaylist(show: Boolean) {
        // Views may only change on the main thread, hence the switch.
        if (show) withContext(Dispatchers.Main) { showLoadingTask() }
        val url = getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString("app_info_url", null)
            ?: getString(R.string.app_info_url)
        val info = try {
            RetrofitClient.getApiForUrl(url).getAppInfo(url)
        } catch (e: Exception) {
            null
        }
        AppInfoCallback(show, this).invoke(info)
    }

    /** Makes [url] the content server and starts over at the splash, which validates the login there. */
    fun applyUrl(url: AppInfoModel.UrlModel) {
        // apply() updates the in-memory preferences at once, so the splash already reads the new
        // baseUrl.
        getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit().putString("baseUrl", url.url).apply()
        // The two flags clear the whole task, so no earlier screen stays behind the splash.
        startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    fun showLoading(on: Boolean) {
        findViewById<View>(R.id.playlistLoading).visibility = if (on) View.VISIBLE else View.GONE
    }

    internal fun showUrls(info: AppInfoModel) {
        val list = findViewById<ListView>(R.id.playlistList)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, info.urls.map { it.name })
        list.setOnItemClickListener { _, _, position, _ -> lifecycleScope.launch { applyUrlTask(info.urls[position]) } }
    }

    /** Saves the app info that the list, the theme and the version check read. */
    inner class PrefPanel {
        fun update(info: AppInfoModel) = AppDataUtils.saveAppInfo(this@ChangePlaylistActivity, info)
    }

    companion object {
        /**
         * A data class toString covers every field, e.g. AppInfoModel(urls=[UrlModel(name=A,
         * url=B)], themeId=2, version=5), so a change to any URL, themeId or version gives a
         * different key.
         */
        fun keyOf(info: AppInfoModel): String = info.toString()
    }
}
