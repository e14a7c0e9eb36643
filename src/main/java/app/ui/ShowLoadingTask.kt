package app.ui

import com.example.unitv.activities.ChangePlaylistActivity

/**
 * Turns the loading indicator on; nothing here turns it off again.
 */
suspend fun ChangePlaylistActivity.showLoadingTask() {
    showLoading(true)
} // Controla visibilidade do loading
