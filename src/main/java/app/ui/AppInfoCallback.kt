/*
 * Handles an app-info result for ChangePlaylistActivity. A null result, or one whose key equals
 * activity.lastKey, only posts a PlaylistStatusAction (0 for null, 1 for unchanged) when
 * mostrarSemMudanca is set. A new key is stored with its model and passed to prefPanel, and then a
 * PlaylistUpdateAction is posted to the UI thread.
 */
package app.ui

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

internal class AppInfoCallback(
    private val mostrarSemMudanca: Boolean,
    private val activity: ChangePlaylistActivity
) : (Any?) -> Any? {
    override fun invoke(arg1: Any?): Any? {
        val info = arg1 as AppInfoModel?
        if (info == null) {
            if (mostrarSemMudanca) {
                activity.runOnUiThread(PlaylistStatusAction(activity, 0))
            }
        } else {
            val key = ChangePlaylistActivity.keyOf(info)
            if (key == activity.lastKey) {
                if (mostrarSemMudanca) {
                    activity.runOnUiThread(PlaylistStatusAction(activity, 1))
                }
            } else {
                // lastKey is written before the UI action runs, so a later call with the same
                // model takes the status-1 branch.
                activity.lastKey = key
                activity.lastModel = info
                activity.prefPanel.update(info)
                activity.runOnUiThread(PlaylistUpdateAction(activity, info, mostrarSemMudanca))
            }
        }
        return Unit
    }
}
