/*
 * One callback class serves several home rows; kind is fixed at construction and picks what invoke
 * does with the item.
 */
package app.ui

import android.content.Intent
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SerieActivity
import com.example.unitv.activities.VodActivity
import com.example.unitv.models.VodStream

/**
 * The home rows' callbacks: 0 selection changed (a VodStream fills the details panel), 1 series
 * click, 2 series focus and 4 VOD focus (become the selection), 3 VOD click and 5 top-row click.
 */
class MainActivityCallback(private val activity: MainActivity, private val kind: Int) : ChannelClickListener, VodClickHandler {
    override fun invoke(item: Any?) {
        // Every kind besides 0, 1, 2 and 4 opens VodActivity.
        when (kind) {
            // Items that are not a VodStream leave the details panel unchanged.
            0 -> if (item is VodStream) activity.showStreamDetails(item)
            // The clicked series is not passed to the new screen.
            1 -> activity.startActivity(Intent(activity, SerieActivity::class.java))
            2, 4 -> activity.viewModel.selection.value = item
            else -> activity.startActivity(Intent(activity, VodActivity::class.java))
        }
    }
}
