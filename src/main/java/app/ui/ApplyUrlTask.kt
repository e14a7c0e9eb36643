/*
 * Suspending extension on the playlist-change screen that passes the given URL model straight to
 * applyUrl.
 */
package app.ui

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

suspend fun ChangePlaylistActivity.applyUrlTask(url: AppInfoModel.UrlModel) {
    applyUrl(url)
} // Aplica nova URL escolhida
