/*
 * Routes home tile and menu clicks by a code given at construction: most codes open a screen, and
 * the rest open a dialog on MainActivity.
 */
package app.ui

import android.content.Intent
import android.view.View
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.FavoritesActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.SerieActivity
import com.example.unitv.activities.SettingsActivity

/**
 * The home screen's tile and menu clicks: 21 favorites, 22 change playlist, 23 and 29 DNS dialog,
 * 24 search, 25 exit dialog, 26 streamings dialog, 27 settings, 28 series.
 */
class MainClickListener(private val activity: MainActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Codes outside 21 to 29 match no branch, and the click does nothing.
        when (code) {
            21 -> open(FavoritesActivity::class.java)
            22 -> open(ChangePlaylistActivity::class.java)
            24 -> open(SearchActivity::class.java)
            25 -> activity.showConfirmDialog()
            26 -> activity.showStreamingsDialog()
            27 -> open(SettingsActivity::class.java)
            28 -> open(SerieActivity::class.java)
            // Both codes share the dialog owned by MainActivity's accountSync.
            23, 29 -> activity.accountSync.showDnsDialog()
        }
    }

    /**
     * Starts the screen on top of home, which stays in the back stack.
     */
    private fun open(screen: Class<*>) = activity.startActivity(Intent(activity, screen))
}
