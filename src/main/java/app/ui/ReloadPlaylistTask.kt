/*
 * Suspending extension that calls fetchPlaylist with true on the playlist-change activity.
 */
package app.ui

import com.example.unitv.activities.ChangePlaylistActivity

suspend fun ChangePlaylistActivity.reloadPlaylistTask() {
    fetchPlaylist(true)
}// Recarrega playlist
