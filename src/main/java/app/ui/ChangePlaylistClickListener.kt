/*
 * Handles clicks on ChangePlaylistActivity, and opt picks the action. 0 reloads the playlist, 1
 * goes back to login, and any other value opens a support chat link with a prefilled message.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.LoginActivity
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChangePlaylistClickListener(
    private val activity: ChangePlaylistActivity,
    private val opt: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (opt) {
            0 -> {
                // Runs reloadPlaylistTask on the IO dispatcher in the activity's lifecycle scope,
                // so the task is cancelled when the activity is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) { activity.reloadPlaylistTask() }
            }
            1 -> {
                val intent = Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)
                // finish removes this screen, so Back from login does not return to it.
                activity.finish()
            }
            else -> {
                val msg = "Olá, preciso de suporte."
                // The message is URL-encoded as UTF-8 so that its spaces and accented letters are
                // valid in the query string.
                val url = "https://api.whatsapp.com/send?phone=5500000000000&text=" + URLEncoder.encode(msg, "UTF-8")
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                activity.startActivity(i)
            }
        }
    }
}
