/*
 * Feeds the home screen from ContentCache through LiveData. It also asks the server for one VOD's
 * synopsis, using the login saved in shared preferences.
 */
package viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.ContentCache

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /** The home row item that has focus. */
    val selection = MutableLiveData<Any?>()

    /** The live channels of the cache. */
    val channels = MutableLiveData<List<LiveStream>>()

    /** Publishes the live channels, reading the saved data first when the cache has none. */
    fun load() {
        // Disk is read only when the cache holds no live channels; the full refresh ignores the
        // fast shortcut.
        if (ContentCache.liveStreams.isEmpty()) ContentCache.refresh(getApplication(), false)
        refresh()
    }

    fun refresh() {
        // Setting value must happen on the main thread.
        channels.value = ContentCache.liveStreams
    }

    /** A VOD's synopsis from the server with the saved login; null when it has none. */
    suspend fun fetchSynopsis(id: Int): String? {
        val prefs = getApplication<Application>().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val baseUrl = prefs.getString("baseUrl", null) ?: return null
        // Builds an ApiService for the saved address instead of using RetrofitClient.api; a
        // non-2xx answer gives a null body.
        val body = RetrofitClient.getApiForUrl(baseUrl)
            .getVodInfo(prefs.getString("username", "") ?: "", prefs.getString("password", "") ?: "", id).body()
        val plot = body?.getAsJsonObject("info")?.get("plot")
        // A JSON null plot is not a primitive, so it also gives null.
        return if (plot != null && plot.isJsonPrimitive) plot.asString else null
    }
}
