/*
 * Inflates the TV home layout as soon as it is constructed and keeps its views.
 */
package app.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/** The TV home layout (theme 2): a side menu and the top-10 row. */
class TvMainBinding(activity: Activity) {
    /**
     * root must stay the first property: the lookups below run in declaration order and read it.
     */
    val root: View = activity.layoutInflater.inflate(R.layout.tv_main, null, false)
    val deviceNameText: TextView = root.findViewById(R.id.deviceNameText)
    val expiryText: TextView = root.findViewById(R.id.expiryText)
    /**
     * The profile, search and streamings buttons sit outside the four-button menu order below.
     */
    val btnProfile: View = root.findViewById(R.id.btnProfile)
    val btnSearch: View = root.findViewById(R.id.btnSearch)
    val btnLive: View = root.findViewById(R.id.btnLive)
    val btnMovies: View = root.findViewById(R.id.btnMovies)
    val btnSeries: View = root.findViewById(R.id.btnSeries)
    val btnSettings: View = root.findViewById(R.id.btnSettings)
    val btnStreamings: View = root.findViewById(R.id.btnStreamings)
    val topRowList: RecyclerView = root.findViewById(R.id.topRowList)

    // The menu in its order.
    val firstButton get() = btnLive
    val secondButton get() = btnMovies
    val thirdButton get() = btnSeries
    val fourthButton get() = btnSettings
}
