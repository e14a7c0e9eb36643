/*
 * Keeps a series card's views, found once when the holder is made so each rebind reuses them; a
 * layout missing one of the ids fails at creation.
 */
package r2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/** A series card: cover, name and the continue-watching bar. */
class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.seriesName)
    val coverView: ImageView = view.findViewById(R.id.seriesCover)
    val progressView: ProgressBar = view.findViewById(R.id.seriesProgress)
}
