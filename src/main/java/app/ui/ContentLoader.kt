/*
 * Reads stored credentials and a base URL from shared preferences, configures the Retrofit client,
 * and fetches the user's account info. It then fetches live, movie and series categories and
 * listings in turn. The results are saved through the activity on the IO dispatcher, after which
 * the lists are refreshed on the main thread.
 */
package app.ui

import com.example.unitv.activities.MainActivity
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserApiResponse
import com.example.unitv.models.UserInfo
import com.example.unitv.network.RetrofitClient
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carga la información del usuario y el contenido (en vivo, películas y series),
 * lo guarda y actualiza la interfaz de MainActivity.
 */
suspend fun ContentLoader(activity: MainActivity, keepSession: Boolean) {
    try {
        val prefs = activity.getSharedPreferences("UnitVPrefs", android.content.Context.MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""
        val baseUrl = prefs.getString("baseUrl", null)

        // The base URL is null-checked here, so the configureRetrofit call below receives a
        // non-null string through a smart cast.
        if (username.isEmpty() || password.isEmpty() || baseUrl.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                activity.showLoginMissingToast()
            }
            return
        }

        // Configuration happens before api is read here and before every content request below.
        RetrofitClient.configureRetrofit(baseUrl)
        val api = RetrofitClient.api

        val userRes = api.getUserInfo(username, password)
        var userInfo: UserInfo? = null
        if (userRes.isSuccessful) {
            // The body is read as a raw string and parsed with Gson; an unsuccessful response or a
            // null body leaves userInfo null.
            val bodyStr = userRes.body()?.string()
            if (bodyStr != null) {
                val json = Gson().fromJson(bodyStr, UserApiResponse::class.java)
                userInfo = json.userInfo
            }
        }
        // Sin datos de usuario no se carga ni se guarda el contenido
        if (userInfo == null) return

        // Cada petición que falla deja su lista vacía sin detener la carga
        val liveCats = try {
            // A null body, which Retrofit returns for non-2xx responses, also becomes an empty
            // list.
            RetrofitClient.api.getLiveCategories(username, password).body() ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        val liveStreams = try {
            RetrofitClient.api.getLiveStreams(username, password).body() ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        val movieCats = try {
            RetrofitClient.api.getVodCategories(username, password).body() ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        val vodStreams = try {
            RetrofitClient.api.getVodStreams(username, password).body() ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        // Copia de cada categoría de series recibida
        val seriesCats = try {
            RetrofitClient.api.getSeriesCategories(username, password).body()?.map {
                SeriesCategory(
                    it.categoryId,
                    it.categoryName,
                    it.parentId
                )
            } ?: listOf()
        } catch (e: Exception) {
            listOf()
        }
        val seriesList = try {
            RetrofitClient.api.getSeries(username, password).body() ?: listOf()
        } catch (e: Exception) {
            listOf()
        }

        // Saving finishes before refreshListsTask is called, so the refresh runs only after
        // saveSessionData returns.
        withContext(Dispatchers.IO) {
            activity.saveSessionData(userInfo,
                liveCats,
                liveStreams,
                movieCats,
                vodStreams,
                seriesCats,
                seriesList,
                baseUrl, username)
        }

        withContext(Dispatchers.Main) {
            activity.refreshListsTask()
        }

    } catch (e: Exception) {
        // This catches failures from reading preferences, configureRetrofit, getUserInfo or Gson
        // parsing; the content requests catch their own exceptions.
        withContext(Dispatchers.Main) {
            activity.connectionErrorTask()
        }
    } finally {
        // This also runs after both early returns, so with keepSession the dialog is dismissed
        // even when credentials or user info are missing.
        if (keepSession) {
            withContext(Dispatchers.Main) {
                activity.dismissDialogTask()
            }
        }
    }
}
