/*
 * Maps a menu code to a screen and starts it on top of the home screen.
 */
package app.ui

import android.content.Intent
import android.view.View
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SerieActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.activities.VodActivity

/** The menu clicks of the TV and mobile layouts: 0 and 4 live, 1 movies, 2 series, 3 settings. */
class MenuClickListener(private val activity: MainActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Anything other than 1, 2 or 3 falls to the live channels, so 0, 4 and unknown codes act
        // alike.
        val screen = when (code) {
            1 -> VodActivity::class.java
            2 -> SerieActivity::class.java
            3 -> SettingsActivity::class.java
            else -> CanaisActivity::class.java
        }
        activity.startActivity(Intent(activity, screen))
    }
}
