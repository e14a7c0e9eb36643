/*
 * A Runnable that ends a playlist refresh with a short toast.
 */
package app.ui

import android.widget.Toast
import com.example.unitv.activities.ChangePlaylistActivity

/** On the UI thread: hides the loading and says that no app info came (0) or that it did not change (1). */
class PlaylistStatusAction(private val activity: ChangePlaylistActivity, private val status: Int) : Runnable {
    override fun run() {
        activity.showLoading(false)
        // Status 0 reports the load failure; every other value reports an up-to-date list.
        val text = if (status == 0) "Não foi possível carregar a lista." else "A lista já está atualizada."
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }
}
