/*
 * Holds the mobile home layout's views, each looked up once when the binding is made. Both the
 * activity constructor and the companion inflate go through the private constructor, so root is
 * always an unattached mobile_main inflation, and the caller must put it on screen itself. The
 * numbered getters return the same views in focus order, which lets callers walk the screen by
 * position.
 */
package app.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/** The mobile home layout (theme 3): a menu, the details panel and the recent VOD and series rows. */
class MobileMainBinding private constructor(val root: View) {
    /**
     * Uses the activity's own inflater; the companion variant accepts any inflater.
     */
    constructor(activity: Activity) : this(activity.layoutInflater.inflate(R.layout.mobile_main, null, false))

    /**
     * These lookups run in declaration order right after root is set, and they search root only.
     */
    val deviceNameText: TextView = root.findViewById(R.id.deviceNameText)
    val expiryText: TextView = root.findViewById(R.id.expiryText)
    val profileIcon: View = root.findViewById(R.id.profileIcon)
    val btnMovies: View = root.findViewById(R.id.btnMovies)
    val btnSeries: View = root.findViewById(R.id.btnSeries)
    val btnLive: View = root.findViewById(R.id.btnLive)
    val btnPlaylist: View = root.findViewById(R.id.btnPlaylist)
    val btnDns: View = root.findViewById(R.id.btnDns)
    val btnSearch: View = root.findViewById(R.id.btnSearch)
    val btnFavorites: View = root.findViewById(R.id.btnFavorites)
    val btnExit: View = root.findViewById(R.id.btnExit)
    val btnStreamings: View = root.findViewById(R.id.btnStreamings)
    val btnSettings: View = root.findViewById(R.id.btnSettings)
    val overlayView: View = root.findViewById(R.id.overlayView)
    val poster: ImageView = root.findViewById(R.id.poster)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val metaText: TextView = root.findViewById(R.id.metaText)
    val synopsisText: TextView = root.findViewById(R.id.synopsisText)
    val directorText: TextView = root.findViewById(R.id.directorText)
    val castText: TextView = root.findViewById(R.id.castText)
    val vodRowList: RecyclerView = root.findViewById(R.id.vodRowList)
    val seriesRowList: RecyclerView = root.findViewById(R.id.seriesRowList)

    // The focusable items in screen order: the menu, then the poster and the two rows.
    val firstItem get() = profileIcon
    val secondItem get() = btnMovies
    val thirdItem get() = btnSeries
    val fourthItem get() = btnLive
    val fifthItem get() = btnPlaylist
    val sixthItem get() = btnDns
    val seventhItem get() = btnSearch
    val eighthItem get() = btnFavorites
    val ninthItem get() = btnExit
    val tenthItem get() = btnStreamings
    val eleventhItem get() = btnSettings
    /**
     * From here the order leaves the menu: the poster comes first, then the whole VOD and series
     * lists rather than single items.
     */
    val twelfthItem get() = poster
    val thirteenthItem get() = vodRowList
    val fourteenthItem get() = seriesRowList

    companion object {
        /**
         * Performs the same inflation as the activity constructor, for code that holds only a
         * LayoutInflater.
         */
        fun inflate(inflater: LayoutInflater) = MobileMainBinding(inflater.inflate(R.layout.mobile_main, null, false))
    }
}
