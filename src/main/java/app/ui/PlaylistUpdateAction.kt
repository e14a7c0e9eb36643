/*
 * A Runnable that ends a playlist refresh by showing the newly received server list.
 */
package app.ui

import android.widget.Toast
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

/** On the UI thread: hides the loading and lists the new info's server URLs, saying so when [show]. */
class PlaylistUpdateAction(
    private val activity: ChangePlaylistActivity,
    private val info: AppInfoModel,
    private val show: Boolean
) : Runnable {
    override fun run() {
        activity.showLoading(false)
        // Replaces the list's adapter and click handler with ones built from info.
        activity.showUrls(info)
        if (show) Toast.makeText(activity, "Lista de servidores atualizada.", Toast.LENGTH_SHORT).show()
    }
}
